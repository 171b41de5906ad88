package VelreBex;

import java.io.IOException;

public interface PacketWriter {
    void writeByte(int value) throws IOException;

    void writeShort(int value) throws IOException;

    void writeInt(int value) throws IOException;

    void writeBytes(byte[] data) throws IOException;
}
