/*
 * Wraps one inner BER element in an outer tag: encoding serializes the delegate into a buffer and
 * wraps it, while decoding reads this header, then the delegate, then any end-of-contents marker.
 */
package VelreBex;

class EncodedSection extends BerElement {
	BerElement delegate = null;

	public EncodedSection() {
		tag = 160;
	}

	public EncodedSection(int tag) {
		this.tag = tag;
	}

	// writes the delegate element wrapped in this element's tag
	@Override
	public void writeTo(DerWriter out) throws ErrorCodeException {
		BerBuffer buffer = new BerBuffer();
		// Fails if no delegate has been set.
		delegate.writeTo(buffer);
		buffer.wrapWithTag(tag);
		out.write(buffer.toByteArray());
	}

	@Override
	public int decode(byte[] data, int offset) throws ErrorCodeException {
		// Once complete, repeated calls consume nothing.
		if (complete)
			return offset;

		offset = super.decode(data, offset);
		if (delegate == null)
			delegate = new BerElement();

		offset = delegate.decode(data, offset);
		// A partial delegate returns early so a later call can resume it; end-of-contents is
		// skipped only after it finishes.
		if (!delegate.complete)
			return offset;

		return skipEndOfContents(data, offset);
	}

	public int decodeWith(byte[] data, int offset, BerElement ber) throws ErrorCodeException {
		offset = super.decode(data, offset);
		// The supplied element is adopted only on the first call; later calls keep resuming the
		// existing delegate.
		if (delegate == null)
			delegate = ber;

		if (!delegate.complete) {
			offset = delegate.decode(data, offset);
			if (!delegate.complete)
				return offset;
		}

		return skipEndOfContents(data, offset);
	}

	@Override
	protected int decodeContent(byte[] data, int offset) {
		return offset;
	}
}
