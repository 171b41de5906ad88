/*
 * Decodes a BER SEQUENCE with tag 0x30 whose version, policy, imprint, serial and time elements
 * are read in that fixed order, each decode returning the next position. Optional accuracy,
 * ordering flag, [0] authority and [1] extensions may follow; absent ones leave their field null
 * or false.
 */
package VelreBex;

class TstInfoDecoder extends BerElement {

	VersionElement versionReader;
	PolicyElement policyReader;
	ImprintElement imprintReader;
	SerialElement serialReader;
	TimeElement timeReader;
	AccuracyElement accuracyToken;
	AuthorityElement authorityToken;
	ByteCodeToken extensionsElement;

	boolean ordering = false;

	public TstInfoDecoder() {
		versionReader = new VersionElement();
		policyReader = new PolicyElement();
		imprintReader = new ImprintElement();
		serialReader = new SerialElement();
		timeReader = new TimeElement();
		accuracyToken = null;
		ordering = false;
		authorityToken = null;
		extensionsElement = null;

		tag = 0x30;
	}

	@Override
	protected int decodeContent(byte[] buf, int pos) {
		pos = versionReader.decode(buf, pos);
		pos = policyReader.decode(buf, pos);
		pos = imprintReader.decode(buf, pos);
		pos = serialReader.decode(buf, pos);
		pos = timeReader.decode(buf, pos);

		// Each optional part is recognised by its leading tag in a fixed order, so a part that
		// appears out of that order is not picked up.
		if (hasMore(buf, pos) && readByte(buf, pos) == 0x30)
		{
			accuracyToken = new AccuracyElement();
			pos = accuracyToken.decode(buf, pos);
		}

		// BOOLEAN: skip tag and length, then read the value byte
		if (hasMore(buf, pos) && readByte(buf, pos) == 0x01) {
			pos += 2;
			ordering = buf[pos++] != 0;
		}

		if (hasMore(buf, pos) && readByte(buf, pos) == 0xA0) {
			authorityToken = new AuthorityElement();
			pos = authorityToken.decode(buf, pos);
		}

		if (hasMore(buf, pos) && readByte(buf, pos) == 0xA1) {
			extensionsElement = new ByteCodeToken();
			pos = extensionsElement.decode(buf, pos);
		}

		return skipEndOfContents(buf, pos);

	}
}
