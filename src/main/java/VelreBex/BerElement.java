package VelreBex;

/**
 * Decodes one BER tag-length-value element, possibly over several calls as bytes arrive. The
 * fields carry progress between calls, and once complete is set decode consumes nothing more, so
 * an instance decodes one element only.
 */
class BerElement
{
    int tag;
    byte[] content;
    boolean checkTags;
    boolean valid;
    int headerLength;
    int readTag;
    int contentLength;
    boolean indefinite;
    boolean lengthKnown;
    boolean complete;
    private int startOffset;
    private int endOffset;
    
    public BerElement() {
        this.tag = 5;
        this.content = new byte[0];
        this.checkTags = true;
        this.valid = true;
        this.headerLength = 0;
        this.readTag = 0;
        this.contentLength = 0;
        this.indefinite = false;
        this.lengthKnown = false;
        this.complete = false;
        this.startOffset = 0;
        this.endOffset = 0;
    }
    
    public void setTag(final int tag) {
        this.tag = tag;
    }
    
    public void setCheckTags(final boolean checkTags) {
        this.checkTags = checkTags;
    }
    
    public void setValid(final boolean valid) {
        this.valid = valid;
    }
    
    public boolean isValid() {
        return this.valid;
    }
    
    public void writeTo(final DerWriter writer) throws ErrorCodeException {
        writer.writeTagged(this.content, this.tag);
    }
    
    public void decodeAll(final byte[] array) throws ErrorCodeException {
        this.decode(array, 0);
        // Throws when the array holds less than one whole element.
        if (!this.complete) {
            throw new ErrorCodeException(447, "No more data.");
        }
    }
    
    /**
     * Returns the offset after what was consumed. While the header is incomplete it returns the
     * given offset, so the caller can call again with more bytes.
     */
    public int decode(final byte[] array, int offset) throws ErrorCodeException {
        if (this.complete) {
            return offset;
        }
        if (!this.lengthKnown) {
            this.startOffset = offset;
            offset = this.decodeHeader(array, offset);
            if (!this.lengthKnown) {
                return offset;
            }
            if (this.checkTags) {
                this.checkTagMatch();
            }
            // A definite length of zero completes at once, and content stays as it was (empty for
            // a new instance).
            if (!this.indefinite && this.contentLength == 0) {
                this.complete = true;
                this.onComplete();
                return offset;
            }
        }
        offset = this.decodeContent(array, offset);
        if (this.complete) {
            this.onComplete();
        }
        return offset;
    }
    
    protected int decodeContent(final byte[] array, final int n) {
        if (this.indefinite) {
            throw new ErrorCodeException(702, "Not implemented.");
        }
        // Waits until all contentLength bytes are in the array; until then nothing is consumed.
        if (this.lengthKnown && n + this.contentLength <= array.length) {
            this.content = Base64Codec.copy(array, n, this.contentLength);
            final int endOffset = n + this.contentLength;
            this.complete = true;
            return this.skipEndOfContents(array, endOffset);
        }
        return n;
    }
    
    protected void onComplete() {
    }
    
    public int decodeHeader(final byte[] array, int n) {
        // Needs at least the tag byte and the length byte; otherwise nothing is consumed.
        if (array.length - n < 2) {
            return n;
        }
        this.readTag = this.readByte(array, n++);
        int headerBytes = 1;
        // tag numbers in the multi-byte form are not supported
        if ((this.readTag & 0x1F) == 0x1F) {
            throw new ErrorCodeException(305, "Unsupported version.");
        }
        final int lengthByte = this.readByte(array, n++);
        ++headerBytes;
        // Two bytes that are zero apart from bit 0x20 are taken as an end-of-contents marker: the
        // element is complete and no length is read.
        this.complete = ((this.readTag & 0xFFFFFFDF) == 0x0 && (lengthByte & 0xFFFFFFDF) == 0x0);
        if (this.complete) {
            return n;
        }
        // Long form: the low seven bits count the length bytes that follow. Example: 0x82 0x01
        // 0x2C gives contentLength 300 and headerLength 4.
        if ((lengthByte & 0x80) > 0) {
            final byte b = (byte)(lengthByte & 0xFFFFFF7F);
            this.indefinite = ((b & 0xFF) == 0x0);
            if (this.indefinite) {
                this.lengthKnown = true;
                return n;
            }
            // More than four length bytes would not fit in an int.
            if (b > 4) {
                throw new ErrorCodeException(446, "Error decoding.");
            }
            this.contentLength = 0;
            // If not all length bytes are present, this rewinds over the tag and length byte so
            // the next call rereads the header.
            if (n + b > array.length) {
                return n - 2;
            }
            for (int i = 0; i < b; ++i) {
                this.contentLength = (this.contentLength << 8 | this.readByte(array, n++));
                ++headerBytes;
            }
        }
        else {
            // Short form: a length byte below 0x80 is the length itself.
            this.contentLength = lengthByte;
        }
        this.lengthKnown = true;
        this.headerLength = headerBytes;
        return n;
    }
    
    protected int readByte(final byte[] array, final int n) {
        return array[n] & 0xFF;
    }
    
    public byte[] getEncoded() throws ErrorCodeException {
        return this.encode().data;
    }
    
    public EncodedBytes encode() throws ErrorCodeException {
        final DerWriter writer = new DerWriter();
        this.writeTo(writer);
        return writer.toEncoded();
    }
    
    protected void checkTagMatch() throws ErrorCodeException {
        // Bit 0x20 is masked off, so the primitive and constructed forms of the same tag match.
        if ((this.readTag & 0xFFFFFFDF) != (this.tag & 0xFFFFFFDF)) {
            throw new ErrorCodeException(222, "ASN type mismatch. Expected: " + this.tag + " Found: " + this.readTag);
        }
    }
    
    /**
     * Adopts the tag just read, so encoding writes back the decoded tag.
     */
    public void resetTag() {
        this.tag = this.readTag;
    }
    
    public int skipEndOfContents(final byte[] array, int n) {
        if (this.indefinite) {
            // With fewer than two bytes left, this returns without consuming or completing, so it
            // can be called again.
            if (n + 1 >= array.length) {
                return n;
            }
            if (this.readByte(array, n) != 0 || this.readByte(array, n + 1) != 0) {
                throw new ErrorCodeException(446, "Error decoding.");
            }
            ++n;
            ++n;
        }
        this.complete = true;
        return this.endOffset = n;
    }
    
    public boolean hasMore(final byte[] array, final int n) {
        if (this.indefinite) {
            return n + 1 < array.length && !((array[n] & 0xFF) == 0x0 && (array[n + 1] & 0xFF) == 0x0);
        }
        // Definite length: more content remains while n is before the element's end.
        return n < this.startOffset + this.headerLength + this.contentLength;
    }
}
