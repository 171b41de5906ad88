/*
 * A BER element with tag 48 that holds a header, a body and a token block, in that order. The
 * default constructor tags the token block 128, and the HttpResponse constructor builds the block
 * from the response and tags it 160. Decoding reads the same three parts in sequence and stops at
 * the first incomplete one, returning that part's end offset.
 */
package VelreBex;

class TdsMessage extends BerElement {
    HeaderElement headerSection = new HeaderElement();
    BodyElement bodySection = new BodyElement();
    TokenElement tokenBlock;
    
    public TdsMessage() {
        super.tag = 48;
        this.tokenBlock = new TokenElement();
        this.tokenBlock.setTag(128);
    }
    
    public TdsMessage(final HttpResponse httpResponse) {
        super.tag = 48;
        this.tokenBlock = new TokenElement(httpResponse);
        this.tokenBlock.setTag(160);
    }
    
    @Override
    public void writeTo(final DerWriter output) throws ErrorCodeException {
        // The parts go into a scratch buffer first so the outer tag is applied to their combined
        // content before any bytes reach the output.
        final BerBuffer content = new BerBuffer();
        this.headerSection.writeTo(content);
        this.bodySection.writeTo(content);
        this.tokenBlock.writeTo(content);
        content.encapsulate(super.tag);
        output.write(content.toByteArray());
    }
    
    @Override
    protected int decodeContent(final byte[] data, final int offset) {
        final int headerEnd = this.headerSection.decode(data, offset);
        if (!this.headerSection.complete) {
            return headerEnd;
        }
        final int bodyEnd = this.bodySection.decode(data, headerEnd);
        if (!this.bodySection.complete) {
            return bodyEnd;
        }
        final int tokenEnd = this.tokenBlock.decode(data, bodyEnd);
        if (!this.tokenBlock.complete) {
            return tokenEnd;
        }
        // The returned offset comes from skipEndOfContents, which runs only after all three parts
        // decode completely.
        return this.skipEndOfContents(data, tokenEnd);
    }
}
