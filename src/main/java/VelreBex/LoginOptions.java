/*
 * Typed accessors over numbered fields of a FieldBase record. Each property converts to or from
 * the stored form at a fixed index, and most getters pass a default of 0 or false. Fields 2, 3, 9
 * and 10 can only be set here.
 */
package VelreBex;

class LoginOptions extends FieldBase {
    public long getTimestamp() {
        return this.toLong(this.getField(0), 0L);
    }

    public long getSequence() {
        return this.toLong(this.getField(1), 0L);
    }

    public boolean isEnabled() {
        return this.toBoolean(this.getField(4), false);
    }

    public boolean isVisible() {
        return this.toBoolean(this.getField(5), false);
    }

    public int getCount() {
        // Unlike the other getters, no default is passed for field 6.
        return this.toInt(this.getField(6));
    }

    public boolean isDirty() {
        // Reports only whether field 1, the sequence, has been set.
        return this.hasField(1);
    }

    public void setTimestamp(long value) {
        this.setField(this.fromLong(value), 0);
    }

    public void setSequence(long value) {
        this.setField(this.fromLong(value), 1);
    }

    public void setPayload(byte[] value) {
        this.setField(this.fromBytes(value), 2);
    }

    public void setExpiry(long value) {
        this.setField(this.fromLong(value), 3);
    }

    public void setEnabled(boolean value) {
        this.setField(this.fromBoolean(value), 4);
    }

    public void setVisible(boolean value) {
        this.setField(this.fromBoolean(value), 5);
    }

    public void setCount(int value) {
        this.setField(this.fromInt(value), 6);
    }

    public void setLocked(boolean value) {
        this.setField(this.fromBoolean(value), 9);
    }

    public void setArchived(boolean value) {
        this.setField(this.fromBoolean(value), 10);
    }

    public LoginOptions() {
        // The constructor fixes the record type and capacity and presets the archived flag and a
        // zero expiry.
        this.setType(fromUnsignedLong(20L));
        this.setCapacity(192);
        this.setArchived(true);
        this.setExpiry(0L);
    }
}
