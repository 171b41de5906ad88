package VelreBex;

class BitStringElement extends BerElement
{
    public BitStringElement() {
        super.tag = 3;
    }
    
    public BitStringElement(final byte[] content) {
        super.tag = 3;
        super.content = content;
    }
    
    @Override
    public void writeTo(final DerWriter writer) throws ErrorCodeException {
        writer.writeBitString(super.content, super.tag);
    }
}
