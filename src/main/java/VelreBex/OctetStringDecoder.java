package VelreBex;

class OctetStringDecoder extends BerElement
{
    public String value;
    
    public OctetStringDecoder() {
        this.value = "";
        super.tag = 48;
    }
    
    @Override
    protected int decodeContent(final byte[] array, int offset) {
        offset = super.decodeContent(array, offset);
        // the string lies three elements deep inside the content
        final BerElement outer = new BerElement();
        // Nested tags are not checked. Each decodeAll needs its whole element present and throws
        // otherwise.
        outer.setCheckTags(false);
        outer.decodeAll(super.content);
        final BerElement middle = new BerElement();
        middle.setCheckTags(false);
        middle.decodeAll(outer.content);
        final BerElement inner = new BerElement();
        inner.setCheckTags(false);
        inner.decodeAll(middle.content);
        final byte[] content = inner.content;
        try {
            // ISO-8859-1 maps each byte to one char, so no byte is dropped or rejected.
            this.value = new String(content, "ISO-8859-1");
        }
        catch (Exception ex) {
            this.value = "";
        }
        return offset;
    }
}
