package VelreBex;

/**
 * Stateless reader that consumes TDS values from a
 * {@link TdsDataReader} and converts them to Java values based on an explicit
 * {@link ValueSlot} descriptor array.
 *
 * Each reader defines its own read-order (bitmap-first or sequential) and then
 * delegates every value type to {@link #readValue}.
 */
public final class TdsValueReader {

    // ----------------------------------------------------------------
    // Null bitmap reader  (bitmap-first read order)
    // ----------------------------------------------------------------

    /**
     * Reads values preceded by a null bitmap: the bitmap is read first, then
     * each non-null value is consumed.
     */
    public static ReadResult readParametersWithBitmap(
            TdsDataReader reader, ValueSlot[] slots, Object[] items, long tdsProtocolVersion) throws Exception {
        // The array holds one entry per slot, and true means the value is NULL.
        boolean[] bitmap = new boolean[slots.length];
        readNullBitmap(reader, bitmap);

        for (int i = 0; i < slots.length; ++i) {
            if (!bitmap[i]) {
                // For types 34, 35 and 99, a length prefix, that many bytes and then 8 more bytes
                // are read and discarded before the value. A prefix of 0 means NULL, and nothing
                // else is read for that slot.
                if (slots[i].typeInfo.typeId == 34 ||
                    slots[i].typeInfo.typeId == 35 ||
                    slots[i].typeInfo.typeId == 99) {
                    // Skip the length-prefixed block and the 8 bytes after it.
                    int len = TdsReadHelper.readPrefixLength(reader);
                    if (len == 0) {
                        items[i] = null;
                        continue;
                    }
                    reader.readBytes(len);
                    reader.readBytes(8);
                }
                items[i] = readValue(reader, tdsProtocolVersion, slots[i]);
            } else {
                items[i] = null;
            }
        }
        // The bitmap is returned along with the items so that a caller can tell NULL slots apart.
        return new BitmapReadResult(bitmap, items);
    }

    // ----------------------------------------------------------------
    // Sequential reader  (no bitmap)
    // ----------------------------------------------------------------

    /**
     * Reads one value per slot sequentially, without a null bitmap.
     *
     * A value that cannot be read is stored as the exception that occurred.
     */
    public static ReadResult readParameters(
            TdsDataReader reader, ValueSlot[] slots, Object[] items, long tdsProtocolVersion) throws Exception {
        // Unlike the bitmap reader, this one catches failures from readValue for each slot. A
        // failure while reading the length prefix is not caught and ends the whole read.
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i].typeInfo.typeId == 34 ||
                slots[i].typeInfo.typeId == 35 ||
                slots[i].typeInfo.typeId == 99) {
                // Skip the length-prefixed block and the 8 bytes after it.
                int len = TdsReadHelper.readPrefixLength(reader);
                if (len == 0) {
                    items[i] = null;
                    continue;
                }
                reader.readBytes(len);
                reader.readBytes(8);
            }
            try {
                items[i] = readValue(reader, tdsProtocolVersion, slots[i]);
            } catch (Exception e) {
                // Store the exception in place of the value
                items[i] = e;
            }
        }
        // The result is always the same shared instance, so the values exist only in items.
        return (PlainReadResult.INSTANCE);
    }

    // ----------------------------------------------------------------
    // Null bitmap helper
    // ----------------------------------------------------------------

    /**
     * Reads the null bitmap into {@code bitmap}.
     * Each bit is 1 when the corresponding value is NULL.
     */
    public static void readNullBitmap(TdsDataReader reader, boolean[] bitmap)
            throws OperationException {
        try {
            // One bit is needed per slot, rounded up to whole bytes. For example, 8 slots need 1
            // byte and 10 slots need 2.
            int nbc_length = (bitmap.length + 7) / 8;
            byte[] nbc = reader.readBytes(nbc_length);

            int i = 0, j = 0;

            // Every byte except the last fills eight entries, least significant bit first. For
            // example, with 10 slots and the bytes 0x05, 0x02, slots 0, 2 and 9 are NULL.
            while (i < nbc_length - 1) {
                byte b = nbc[i];
                bitmap[j] = (b & 0x1) > 0;
                bitmap[j + 1] = (b >>> 1 & 0x1) > 0;
                bitmap[j + 2] = (b >>> 2 & 0x1) > 0;
                bitmap[j + 3] = (b >>> 3 & 0x1) > 0;
                bitmap[j + 4] = (b >>> 4 & 0x1) > 0;
                bitmap[j + 5] = (b >>> 5 & 0x1) > 0;
                bitmap[j + 6] = (b >>> 6 & 0x1) > 0;
                bitmap[j + 7] = (b >>> 7 & 0x1) > 0;
                i++;
                j += 8;
            }

            // The last byte fills only the entries that remain. Sign extension from the byte has
            // no effect, because at most its eight low bits are examined.
            int b = nbc[i];
            while (j < bitmap.length) {
                bitmap[j] = (b & 0x1) > 0;
                b = b >>> 1;
                j++;
            }
        } catch (Exception e) {
            // Any failure, including a short read or an index out of range, reaches the caller as
            // an OperationException.
            throw new OperationException("TDSClientProtocol", ChannelException.describe(e));
        }
    }

    // ----------------------------------------------------------------
    // Core value dispatch
    // ----------------------------------------------------------------

    /**
     * Reads one value from the stream described by {@code slot}.
     *
     * @param reader       the TDS stream reader
     * @param tdsProtocolVersion the protocol level that selects between the wire formats
     * @param slot         the column descriptor for this value
     * @return the decoded Java value, or {@code null}
     */
    public static Object readValue(TdsDataReader reader, long tdsProtocolVersion, ValueSlot slot)
            throws Exception {
        // The slot's encryptionKey is handed to every type reader that takes a nativeData
        // argument.
        byte[] nativeData = slot.encryptionKey;
        int    typeCode   = slot.typeInfo.typeId;
        long   maxLength  = slot.typeInfo.maxLength;
        short  precision  = slot.typeInfo.precision;
        short  scale      = slot.typeInfo.scale;
        Object value      = null;

        // An encrypted value comes as its ciphertext, a varbinary whose length 0xFFFF is NULL. A ciphertext's
        // own length (1 + 32 + 16 + 16n) never has 0xFF as its first (low) byte, so that byte tells.
        if (slot.encrypted && reader.peek() == 0xFF) {
            // These two bytes are the NULL length marker and are consumed so that the next value
            // starts in the right place.
            reader.readUnsignedShort();
            return null;
        }

        // Dispatch on the column's type code.
        switch (typeCode) {
        case 240:
            // 0x70 and 33556850 are the two protocol levels at which wire formats change. Several
            // types below switch reader at one or both of these levels.
            if (tdsProtocolVersion >= 33556850L) {
                value = reader.readPlpBytes();
            } else {
                value = reader.readUdtValue();
            }
            break;

        case 241:
            if (tdsProtocolVersion >= 33556850L) {
                value = reader.readPlpBytes();
                // Only types 241 and 167 set the start and end range for the whole byte array when
                // read as PLP; the range is 0 to 0 when the value is NULL. Types 165 and 231 leave
                // the range unchanged.
                slot.start = 0;
                slot.end = value == null ? 0 : ((byte[]) value).length;
            } else {
                value = reader.readXmlValue();
            }
            break;

        case 36:
            if (tdsProtocolVersion >= 0x70) {
                value = reader.readGuidNBytes(slot, nativeData);
            } else {
                // Below 0x70, the value is a big-endian int length followed by that many bytes.
                int len = reader.readBigEndianInt();
                value = reader.readBytes(len);
            }
            break;

        case 165:
            // A maxLength of 0xFFFF selects PLP reading only from the newer level on. At older
            // levels the same maxLength goes to the ordinary reader.
            if (maxLength == 0xFFFF && tdsProtocolVersion >= 33556850L) {
                value = reader.readPlpBytes();
            } else {
                value = reader.readBigVarBinaryValue(slot, nativeData, tdsProtocolVersion, maxLength);
            }
            break;

        case 167:
            if (tdsProtocolVersion >= 0x70) {
                if (maxLength == 0xFFFF && tdsProtocolVersion >= 33556850L) {
                    value = reader.readPlpBytes();
                    slot.start = 0;
                    slot.end = value == null ? 0 : ((byte[]) value).length;
                } else {
                    value = reader.readBigVarCharValue(slot, nativeData);
                }
            } else {
                int len = reader.readBigEndianInt();
                value = reader.readLengthPrefixedValue(len, slot);
            }
            break;

        case 231:
            if (maxLength == 0xFFFF && tdsProtocolVersion >= 33556850L) {
                value = reader.readPlpIntoBuffer(slot);
            } else {
                value = reader.readNVarCharValue(slot, nativeData);
            }
            break;

        case 173:
        case 225:
            value = reader.readBigBinaryValue(slot, nativeData, tdsProtocolVersion);
            break;

        case 239:
            value = reader.readNCharValue(slot, nativeData);
            break;

        case 35:
            value = reader.readLengthPrefixedValue(tdsProtocolVersion, slot);
            break;

        case 106:
        case 108:
            value = reader.readDecimalValue(slot, nativeData, tdsProtocolVersion, precision, scale);
            break;

        case 104:
            if (tdsProtocolVersion >= 0x70) {
                value = reader.readBitNValue(slot, nativeData, tdsProtocolVersion);
            } else {
                // Type 104 cannot be read below level 0x70 and always throws there.
                throw new Exception(MessageTexts.get("BOUNDARY"));
            }
            break;

        case 110:
            value = reader.readMoneyValue(slot, nativeData, tdsProtocolVersion);
            break;

        case 67:
            value = reader.readLongValue(tdsProtocolVersion);
            break;

        case 31:
            value = reader.readNullValue(tdsProtocolVersion);
            break;

        case 63:
        case 55:
            value = reader.readUnsupportedDecimal();
            break;

        // Several codes share a reader: 127 and 191 share one with 67, 52 shares one with 65, and
        // 48 shares one with 64.
        case 127:
        case 191:
            value = reader.readLongValue(tdsProtocolVersion);
            break;

        case 68:
        case 38:
            value = reader.readIntegerValue(slot, nativeData, tdsProtocolVersion);
            break;

        case 56:
        case 66:
            value = reader.readIntValue(tdsProtocolVersion);
            break;

        case 34:
            value = reader.readLengthPrefixedBytes(tdsProtocolVersion);
            break;

        case 99:
            value = reader.readNTextValue(slot);
            break;

        case 64:
            value = reader.readTinyIntValue(tdsProtocolVersion);
            break;

        case 40:
            value = reader.readDateNBytes(slot, nativeData);
            break;

        case 41:
            value = reader.readTimeNBytes(slot, nativeData, scale);
            break;

        case 42:
            value = reader.readDateTime2Value(slot, scale);
            break;

        case 43:
            value = reader.readDateTimeOffsetBytes(slot, nativeData, scale);
            break;

        case 62:
            value = reader.readDoubleValue(tdsProtocolVersion);
            break;

        case 60:
            value = reader.readMoney8Value(tdsProtocolVersion);
            break;

        case 122:
            value = reader.readMoney4Value(tdsProtocolVersion);
            break;

        case 109:
            value = reader.readFloatNValue(slot, nativeData, tdsProtocolVersion);
            break;

        case 59:
            value = reader.readFloatValue(tdsProtocolVersion);
            break;

        case 175:
            value = reader.readBigCharValue(tdsProtocolVersion, slot, nativeData);
            break;

        case 98:
            value = reader.readSqlVariantValue(slot, tdsProtocolVersion);
            break;

        case 45:
            value = reader.readBinaryValue(tdsProtocolVersion);
            break;

        case 47:
            value = reader.readCharValue(slot, tdsProtocolVersion);
            break;

        case 50:
            value = reader.readBitValue(tdsProtocolVersion);
            break;

        case 65:
            value = reader.readSmallIntValue(tdsProtocolVersion);
            break;

        case 61:
            value = reader.readDateTimeBytes(slot);
            break;

        case 111:
            value = reader.readDateTimeNValue(slot, nativeData);
            break;

        case 58:
            value = reader.readSmallDateTimeBytes(slot);
            break;

        case 52:
            value = reader.readSmallIntValue(tdsProtocolVersion);
            break;

        case 48:
            value = reader.readTinyIntValue(tdsProtocolVersion);
            break;

        case 39:
            value = reader.readVarCharValue(slot, tdsProtocolVersion);
            break;

        case 37:
            value = reader.readVarBinaryValue(tdsProtocolVersion);
            break;

        case 103:
            // Type 103 always throws, and none of its bytes are consumed.
            throw new Exception(MessageTexts.get("SENSITIVITY"));

        default:
            // For an unlisted type code, nothing is read and the result is null, the same as for a
            // NULL value.
            break;
        }

        return value;
    }
}
