/*
 * Serializes a version, public key, options, salt and data into one byte array through
 * ByteWriter2, in that fixed order.
 */
package VelreBex;

class SerializedPacket {
    public byte[] data;
    public int version;
    public byte[] publicKey;
    public int options;
    public byte[] salt;

    public SerializedPacket() {
        this.version = 0;
        this.options = 0;
    }

    public byte[] toBytes() {
        ByteWriter2 out = new ByteWriter2();
        out.writeInt(this.version);
        // Each array is preceded by its length, and a null array and an empty one both encode as
        // length 0 with no bytes, so a reader cannot tell them apart.
        int len = this.publicKey == null ? 0 : this.publicKey.length;
        out.writeInt(len);
        if (len > 0) {
            out.writeBytes(this.publicKey);
        }

        out.writeInt(this.options);
        len = this.salt == null ? 0 : this.salt.length;
        out.writeInt(len);
        if (len > 0) {
            out.writeBytes(this.salt);
        }

        len = this.data == null ? 0 : this.data.length;
        out.writeInt(len);
        if (len > 0) {
            out.writeBytes(this.data);
        }

        return out.toByteArray();
    }
}
