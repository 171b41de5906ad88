package VelreBex;

class AmqpPacketHeader extends FieldBase
{
    public long getLength() {
        return this.asLong(this.getField(0), 0L);
    }
    
    public StatusType getStatusType() {
        return StatusType.fromValue(this.getField(2));
    }
    
    public void setLength(final long length) {
        this.setField(longValue(length), 0);
    }
    
    public void setFlag(final boolean flag) {
        this.setField(booleanValue(flag), 1);
    }
    
    public AmqpPacketHeader() {
        this.setType(typeValue(22L));
        this.setOptions(192);
    }
}
