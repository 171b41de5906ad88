/*
 * Represents an initial token packet that carries a length-prefixed byte token. Encode and decode
 * mirror each other: header, then the token length and bytes, then the base class finishes the
 * packet. Both store the number of bytes they covered in length.
 */
package VelreBex;

class KerberosInitialToken extends TokenBase
{
    private byte[] token;
    
    public void setToken(final byte[] value) {
        this.token = value;
    }
    
    public KerberosInitialToken() {
        this.token = AuthBase.defaultBytes;
        this.headerByte = 192;
    }
    
    @Override
    public int getType() {
        return 0;
    }
    
    @Override
    public void encode(final ByteStream bs, final CodecContext helper) {
        // The start is captured before the header, so length includes the header, the length
        // prefix, the token and anything finishWrite adds.
        final int start = bs.position();
        this.writeHeader(bs);
        bs.writeLength(this.token.length);
        bs.writeBytes(this.token);
        this.finishWrite(bs, start, helper.getWriteContext());
        this.length = bs.position() - start;
    }
    
    @Override
    public void decode(final ByteStream bs, final CodecContext helper) {
        final int start = bs.position();
        this.readHeader(bs);
        this.token = bs.readBytes((int)bs.readLength());
        this.finishRead(bs, start, helper.getReadContext());
        this.length = bs.position() - start;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[INITIAL    ] ");
        this.appendHeader(sb);
        sb.append(", Token(" + HexUtil.toHex(this.token) + ")");
        sb.append(", PkNum(" + this.packetNumber + ")");
        this.appendDetails(sb);
        return sb.toString();
    }
}
