/*
 * Decodes a BER element with tag 4 by passing its content to a TstInfoDecoder, then skipping
 * end-of-contents after the returned index.
 */
package VelreBex;

class HeaderBlockDecoder extends BerElement {
    TstInfoDecoder decoder = new TstInfoDecoder();

    public HeaderBlockDecoder() {
        this.tag = 4;
    }

    @Override
    protected int decodeContent(byte[] inputBuffer, int startIndex) {
        return skipEndOfContents(inputBuffer, decoder.decode(inputBuffer, startIndex));
    }
}
