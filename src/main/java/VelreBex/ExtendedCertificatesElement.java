package VelreBex;

class ExtendedCertificatesElement extends BerCollection
{
    public ExtendedCertificatesElement() {
        super.tag = 49;
    }
    
    @Override
    public void writeTo(final DerWriter writer) throws ErrorCodeException {
        final DerWriter itemWriter = new DerWriter();
        for (int i = 0; i < super.items.size(); ++i) {
            if (!(super.items.get(i) instanceof CertificateChoice)) {
                throw new ErrorCodeException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
            }
            ((CertificateChoice)super.items.get(i)).writeTo(itemWriter);
        }
        itemWriter.wrap(super.tag);
        writer.write(itemWriter.toEncoded());
    }
    
    @Override
    protected BerElement createItem() {
        return new CertificateChoice();
    }
}
