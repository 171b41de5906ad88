/*
 * Encodes and decodes a BER SEQUENCE that holds a header followed by a record body. writeTo
 * encodes both parts into a scratch writer and wraps them under the SEQUENCE tag, and
 * decodeContent reads them back in the same order.
 */
package VelreBex;

class RecordEncoder extends BerElement {
    RecordHeader header = new RecordHeader();
    RecordBody record = new RecordBody();

    public RecordEncoder() {
        // ASN.1 SEQUENCE tag
        tag = 48;
    }

    @Override
    public void writeTo(DerWriter asnout) throws NtlmException {
        BerWriter newasnout = new BerWriter();
        header.writeTo(newasnout);
        record.writeTo(newasnout);
        newasnout.wrap(tag);
        asnout.write(newasnout.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] input, int start) {
        // When a part is incomplete, decoding stops and returns the offset reached so far.
        start = header.decode(input, start);
        if (!header.complete)
            return start;
        start = record.decode(input, start);
        if (!record.complete)
            return start;
        return skipEndOfContents(input, start);
    }
}
