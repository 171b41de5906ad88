/*
 * BER sequence that encodes only ExtensionElement members into a buffer, wraps it in its tag, and
 * decodes new members as ExtensionElement.
 */
package VelreBex;

class ExtensionsContainer extends BerSequence {
	
    public ExtensionsContainer() {
        super();
        tag = 48;
    }
    @Override
    public void encode(BerWriter out) throws NtlmException {
        BerWriter sub = new BerWriter();

        for (int i = 0; i < elements.size(); i++) {
        	
            // Any other element type aborts the whole encode before anything reaches out.
            if (!(elements.get(i) instanceof ExtensionElement)){
                throw new NtlmException(222, "Type validation error in Extensions.");
                }
            ((ExtensionElement) elements.get(i)).encode(sub);
        }
        sub.wrapInTag(tag);
        out.write(sub.toByteArray());
    }

    @Override
    protected BerElement newElement() {
        return new ExtensionElement();
    }
}
