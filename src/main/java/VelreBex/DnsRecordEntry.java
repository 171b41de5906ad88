/*
 * Keeps a record's value, host name and mailbox as child fields in slots 0, 6 and 7. Each setter
 * clears its slot on null or empty text, and each getter returns an empty string when its slot is
 * empty.
 */
package VelreBex;

class DnsRecordEntry extends FieldBase
{
    public DnsRecordEntry() {
        super();
        this.setIdentifier(this.makeIdentifier(115L));
        this.setFlags(192);
    }
    
    public String getValue(final boolean formatted) {
        final FieldBase child = this.getChild(0);
        // A child with tag 64 counts as no value. Tags 161 and 177 return their stored string as
        // is, and any other tag is rendered through toText.
        if (child != null && child.getTag() != 64) {
            if (child.getTag() == 161 || child.getTag() == 177) {
                return child.getStringValue();
            }
            return child.toText(formatted);
        }
        else {
            return "";
        }
    }
    
    public String getHostName() {
        return this.textOf(this.getChild(6), "");
    }
    
    public String getMailbox() {
        return this.textOf(this.getChild(7), "");
    }
    
    public void setValue(final String s) {
        // Null or empty input stores null in slot 0, so getValue then returns "".
        this.setChild(ByteUtil.isNullOrEmpty(s) ? null : this.encodeValue(s), 0);
    }
    
    public void setHostName(final String s) {
        this.setChild(ByteUtil.isNullOrEmpty(s) ? null : this.encodeString(s), 6);
    }
    
    public void setMailbox(final String s) {
        this.setChild(ByteUtil.isNullOrEmpty(s) ? null : this.encodeString(s), 7);
    }
}
