// Stand-in for the Azure Synapse / SQL Server host, used for tests only.
// Builds TDS 7.4 token streams (MS-TDS 2.2.7) in memory.
package tdsserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A growing little-endian byte buffer with writers for the tokens the stand-in sends. */
final class TdsTokens {
    static final int DONE_FINAL = 0x00;
    static final int DONE_MORE = 0x01;
    static final int DONE_ERROR = 0x02;
    static final int DONE_COUNT = 0x10;
    static final int DONE_ATTN = 0x20;

    /** The default collation, SQL_Latin1_General_CP1_CI_AS: LCID 0x0409, flags 0xD0, version 0, SortId 52. */
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** Offsets of the status field of each DONE token, so that DONE_MORE can be set afterwards. */
    private final List<Integer> doneStatusOffsets = new ArrayList<Integer>();

    int size() {
        return out.size();
    }

    byte[] toByteArray() {
        return out.toByteArray();
    }

    /** Drops everything written after {@code size} (a value returned by {@link #size()}). */
    void truncate(int size) {
        byte[] keep = out.toByteArray();
        out.reset();
        out.write(keep, 0, size);
        while (!doneStatusOffsets.isEmpty() && doneStatusOffsets.get(doneStatusOffsets.size() - 1) >= size) {
            doneStatusOffsets.remove(doneStatusOffsets.size() - 1);
        }
    }

    /** Sets DONE_MORE on every DONE token but the last, as a server does for a batch of statements. */
    byte[] finishBatch() {
        byte[] bytes = out.toByteArray();
        for (int i = 0; i < doneStatusOffsets.size() - 1; i++) {
            bytes[doneStatusOffsets.get(i)] |= DONE_MORE;
        }
        return bytes;
    }

    /** Turns the DONE tokens written from {@code size} on into another DONE token: DONEPROC (0xFE) or DONEINPROC (0xFF). */
    void retype(int size, int token) {
        byte[] bytes = out.toByteArray();
        for (int offset : doneStatusOffsets) {
            if (offset > size) {
                bytes[offset - 1] = (byte) token;
            }
        }
        out.reset();
        out.write(bytes, 0, bytes.length);
    }

    // ---- primitives -------------------------------------------------------------------------

    TdsTokens u8(int v) {
        out.write(v);
        return this;
    }

    TdsTokens u16(int v) {
        out.write(v);
        out.write(v >>> 8);
        return this;
    }

    TdsTokens i32(int v) {
        u16(v);
        return u16(v >>> 16);
    }

    TdsTokens i64(long v) {
        i32((int) v);
        return i32((int) (v >>> 32));
    }

    TdsTokens bytes(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** B_VARCHAR: character count in one byte, then UTF-16LE. */
    TdsTokens bVarChar(String s) {
        String v = s == null ? "" : (s.length() > 255 ? s.substring(0, 255) : s);
        u8(v.length());
        return bytes(v.getBytes(StandardCharsets.UTF_16LE));
    }

    /** US_VARCHAR: character count in two bytes, then UTF-16LE. */
    TdsTokens usVarChar(String s) {
        String v = s == null ? "" : (s.length() > 65535 ? s.substring(0, 65535) : s);
        u16(v.length());
        return bytes(v.getBytes(StandardCharsets.UTF_16LE));
    }

    /** B_VARBYTE: byte count in one byte, then the bytes. */
    TdsTokens bVarByte(byte[] b) {
        u8(b.length);
        return bytes(b);
    }

    static int bVarCharSize(String s) {
        return 1 + 2 * Math.min(s == null ? 0 : s.length(), 255);
    }

    // ---- tokens -----------------------------------------------------------------------------

    /** ENVCHANGE with B_VARCHAR values: 1 database, 2 language, 4 packet size. */
    TdsTokens envChange(int type, String newValue, String oldValue) {
        u8(0xE3).u16(1 + bVarCharSize(newValue) + bVarCharSize(oldValue)).u8(type);
        return bVarChar(newValue).bVarChar(oldValue);
    }

    /** ENVCHANGE with B_VARBYTE values: 7 collation, 8 begin, 9 commit, 10 rollback transaction. */
    TdsTokens envChange(int type, byte[] newValue, byte[] oldValue) {
        u8(0xE3).u16(1 + 1 + newValue.length + 1 + oldValue.length).u8(type);
        return bVarByte(newValue).bVarByte(oldValue);
    }

    /** ERROR (0xAA) or INFO (0xAB). */
    TdsTokens message(boolean error, int number, int state, int severity, String text) {
        String msg = text == null ? "" : (text.length() > 65535 ? text.substring(0, 65535) : text);
        int length = 4 + 1 + 1 + 2 + 2 * msg.length() + bVarCharSize(TdsServer.SERVER_NAME) + bVarCharSize("") + 4;
        u8(error ? 0xAA : 0xAB).u16(length).i32(number).u8(state).u8(severity);
        return usVarChar(msg).bVarChar(TdsServer.SERVER_NAME).bVarChar("").i32(1);
    }

    TdsTokens error(int number, int state, int severity, String text) {
        return message(true, number, state, severity, text);
    }

    TdsTokens info(int number, String text) {
        return message(false, number, 1, 0, text);
    }

    /** LOGINACK for TDS 7.4 (wire bytes 74 00 00 04), interface SQL_TSQL. */
    TdsTokens loginAck() {
        String program = "Microsoft SQL Server";
        u8(0xAD).u16(1 + 4 + bVarCharSize(program) + 4).u8(1);
        bytes(new byte[] {0x74, 0x00, 0x00, 0x04});
        bVarChar(program);
        return bytes(new byte[] {12, 0, 0x07, (byte) 0xD0}); // 12.0.2000
    }

    /** DONE (0xFD) with an 8-byte row count (TDS 7.2 and later). */
    TdsTokens done(int status, int curCmd, long count) {
        u8(0xFD);
        doneStatusOffsets.add(out.size());
        return u16(status).u16(curCmd).i64(count);
    }
}
