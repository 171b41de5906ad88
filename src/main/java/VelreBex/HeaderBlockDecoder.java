package VelreBex;

class HeaderBlockDecoder extends BerElement {
    TokenStreamParser decoder = new TokenStreamParser();

    public HeaderBlockDecoder() {
        this.tag = 4;
    }

    @Override
    protected int decodeValue(byte[] inputBuffer, int startIndex) {
        return skipEndOfContents(inputBuffer, decoder.parse(inputBuffer, startIndex));
    }
}
