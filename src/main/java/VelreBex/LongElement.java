package VelreBex;

class LongElement extends FieldBase
{
    public LongElement() {
        this.setTag(encodeTag(41L));
        this.setTagClass(192);
    }
    
    public void setString(final String s) {
        this.setValue(encodeString(s), 0);
    }
    
    public void setLong(final long n) {
        this.setValue(encodeLong(n), 1);
    }
}
