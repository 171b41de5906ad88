package VelreBex;

class HeaderBlockDecoder extends BerElement {
    TokenStreamParser decoder = new TokenStreamParser();

    public HeaderBlockDecoder() {
        this.tag = 4;
    }

    @Override
    protected int decodeContent(byte[] inputBuffer, int startIndex) {
        return skipEndOfContents(inputBuffer, decoder.decode(inputBuffer, startIndex));
    }
}
