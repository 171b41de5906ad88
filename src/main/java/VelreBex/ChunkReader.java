package VelreBex;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Reads values from a sequence of packets, each with an 8-byte header. A value may span packets,
 * and packets passed over are kept in additionalChunks until releasePackets runs.
 */
final class ChunkReader extends TdsDataReader
{
    public ChunkReader(ChunkSettings chunkSource) throws Exception
    {
        this.chunkSource = chunkSource;
        // A value of -1 makes fitsInPacket false until a packet has been fetched.
        currentPacketLength = -1;
        currentPacketHeader = new PacketHeader();
        currentPos = 0;
        // This is scratch space for values split across packets. The next such read overwrites it.
        this.byteStore = new byte[256];
        fetchPacket();
    }

    /**
     * Drops the current packet without keeping it and fetches the next one.
     */
    public void skipPacket() throws IOException
    {
        // fetchPacket only fetches when currentChunk is null, so clearing it is what moves on.
        // This packet is neither kept nor released here.
        currentChunk = null;
        fetchPacket();
    }

    /**
     * True while the message has bytes left, meaning the packet is not the last one or unread
     * bytes remain in it. The header length counts from the start of the packet, header included.
     */
    @Override
    public boolean readBoolean()
    {
        // Status bit 1 marks the last packet of a message
        return (currentPacketHeader.status & 1) == 0 ||
            currentPos < currentPacketHeader.length;
    }

    /**
     * Releases the packets kept while reading.
     */
    public void releasePackets()
    {
        for (int i = 0; i < additionalChunks.size(); ++i)
        {
            additionalChunks.get(i).release();
        }

        additionalChunks.clear();
    }

    /**
     * The login's name for releasing the packets kept while reading.
     */
    public void finishRead()
    {
        releasePackets();
    }

    @Override
    public void skipRestOfMessage() throws IOException
    {
        // Fetch and release packets until the last packet of the message
        while ((currentPacketHeader.status & 1) == 0)
        {
            keepCurrentPacket();
            fetchPacket();

            if (null != currentChunk)
            {
                currentChunk.release();
            }
        }

        releasePackets();
    }

    @Override
    public int peekByte() throws IOException
    {
        int val = readByte();
        // Stepping back is also right after a move to the next packet. The byte read there is the
        // first after its header, at offset 8.
        currentPos--;

        return val;
    }

    @Override
    public int readByte() throws IOException
    {
        if (fitsInPacket(1))
        {
            return buffer[currentPos++] & 0xFF;
        }
        else
        {
            readBytesInto(1, byteStore, 0);
            return byteStore[0] & 0xFF;
        }
    }

    @Override
    public int readUnsignedShort() throws IOException
    {
        if (fitsInPacket(2))
        {
            int ret = BinaryReader.getUnsignedShort(buffer, currentPos);
            currentPos += 2;
            return ret;
        }
        else
        {
            return BinaryReader.getUnsignedShort(readBytesInto(2, byteStore, 0), 0);
        }
    }

    @Override
    public int readInt() throws IOException
    {
        if (fitsInPacket(4))
        {
            int ret = BinaryReader.getInt(buffer, currentPos);
            currentPos += 4;
            return ret;
        }
        else
        {
            return BinaryReader.getInt(readBytesInto(4, byteStore, 0), 0);
        }
    }

    @Override
    public long readLong() throws IOException
    {
        if (fitsInPacket(8))
        {
            long ret = BinaryReader.getLong(buffer, currentPos);
            currentPos += 8;
            return ret;
        }
        else
        {
            return BinaryReader.getLong(readBytesInto(8, byteStore, 0), 0);
        }
    }

    @Override
    public float readFloat() throws IOException
    {
        byte[] buffer = this.buffer;
        int offset = currentPos;
        if (!fitsInPacket(4))
        {
            buffer = readBytesInto(4, byteStore, 0);
            offset = 0;
        }
        else
        {
            currentPos += 4;
        }

        return BinaryReader.getFloat(buffer, offset);
    }

    @Override
    public double readDouble() throws IOException
    {
        byte[] buffer = this.buffer;
        int offset = currentPos;
        if (!fitsInPacket(8))
        {
            buffer = readBytesInto(8, byteStore, 0);
            offset = 0;
        }
        else
        {
            currentPos += 8;
        }

        return BinaryReader.getDouble(buffer, offset);
    }

    @Override
    public int readShort() throws IOException
    {
        if (fitsInPacket(2))
        {
            int ret = BinaryReader.getShort(buffer, currentPos);
            currentPos += 2;
            return ret;
        }
        else
        {
            return BinaryReader.getShort(readBytesInto(2, byteStore, 0), 0);
        }
    }

    @Override
    public int readBigEndianInt() throws IOException
    {
        if (fitsInPacket(4))
        {
            int ret = BinaryReader.getIntBE(buffer, currentPos);
            currentPos += 4;
            return ret;
        }
        else
        {
            return BinaryReader.getIntBE(readBytesInto(4, byteStore, 0), 0);
        }
    }

    @Override
    public long readBigEndianLong() throws IOException
    {
        if (fitsInPacket(8))
        {
            long ret = BinaryReader.getLongBE(buffer, currentPos);
            currentPos += 8;
            return ret;
        }
        else
        {
            return BinaryReader.getLongBE(readBytesInto(8, byteStore, 0), 0);
        }
    }

    @Override
    public float readBigEndianFloat() throws IOException
    {
        byte[] buff = readBytes(4);
        return BinaryReader.getFloatBE(buff, 0);
    }

    @Override
    public double readBigEndianDouble() throws IOException
    {
        byte[] buff = readBytes(8);
        return BinaryReader.getDoubleBE(buff, 0);
    }

    /**
     * Reads the given number of bytes into a new array, continuing across packets as needed.
     * @param byteCount The amount of bytes we want to read.
     * @return - All the bytes
     */
    @Override
    public byte[] readBytes(int byteCount) throws IOException
    {
        return readBytesInto(byteCount, new byte[byteCount], 0);
    }

    @Override
    public byte[] readBytesInto(int byteCount, byte[] value, int startOffset) throws IOException
    {
        // Move on to the next packet when the current one is used up
        if (currentPos >= currentPacketLength)
        {
            keepCurrentPacket();
            fetchPacket();
        }

        // The move above comes first, so a read starting exactly at a packet's end continues in
        // the next one.
        if (fitsInPacket(byteCount))
        {
            System.arraycopy(buffer, currentPos, value, startOffset, byteCount);
            currentPos += byteCount;
        }
        else
        {
            // Copy across packet boundaries
            int bytesRead = 0;
            while (bytesRead < byteCount)
            {
                int windowBytesToReadLeft = currentPacketLength - currentPos;

                int bytesLeft = byteCount - bytesRead;

                // For example, with packet length 100, currentPos 96 and byteCount 10, 4 bytes are
                // copied and the next packet is fetched. The other 6 come from offset 8, leaving
                // currentPos at 14.
                int windowToRead = (windowBytesToReadLeft > bytesLeft) ? bytesLeft : windowBytesToReadLeft;

                System.arraycopy(buffer, currentPos, value, bytesRead + startOffset, windowToRead);
                currentPos += windowToRead;
                bytesRead += windowToRead;

                // Fetching only while bytes remain leaves a packet that ends exactly with the
                // value as current. The check at the top moves on at the next read.
                if (bytesRead < byteCount)
                {
                    keepCurrentPacket();
                    fetchPacket();
                }
            }
        }

        return value;
    }

    /**
     * Reads a column value. When the bytes lie in the current packet, the slot points into the
     * packet buffer; otherwise they are copied into the slot's own buffer.
     * @param dataSize - The length of bytes we want to read.
     * @param entry - The slot that receives the value's position.
     * @return - the raw bytes.
     */
    @Override
    public byte[] readBytesWithColumn(int dataSize, ValueSlot entry) throws IOException
    {
        // Callers must take the value from the returned array between entry.start and entry.end.
        // That array may be the packet buffer or the slot's own buffer.
        byte[] buff = buffer;

        if (fitsInPacket(dataSize))
        {
            entry.start = currentPos;
            entry.end = currentPos + dataSize;
            currentPos += dataSize;
        }
        else
        {
            // The first group of codes gets 8 bytes, the second dataSize and the third
            // column.maxLength. The fourth gets no buffer here and falls to dataSize below.
            if (entry.data == null)
            {
                // Size the slot's buffer by the column's type code
                switch (entry.column.typeId)
                {
                    case 31:
                    case 48:
                    case 50:
                    case 52:
                    case 56:
                    case 58:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 122:
                    case 127:
                        entry.data = new byte[8];
                        break;

                    case 34:
                    case 35:
                    case 99:
                    case 240:
                    case 241:
                        entry.data = new byte[dataSize];
                        break;

                    case 36:
                    case 38:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 98:
                    case 104:
                    case 106:
                    case 108:
                    case 109:
                    case 110:
                    case 111:
                    case 165:
                    case 175:
                    case 239:
                        entry.data = new byte[(int)entry.column.maxLength];
                        break;

                    case 37:
                    case 45:
                    case 55:
                    case 63:
                        break;

                    case 39:
                    case 47:
                    case 167:
                    case 173:
                    case 231:
                        // A maxLength of 0xFFFF gets no buffer here, so the check below sizes it
                        // by dataSize.
                        if (entry.column.maxLength != 0xFFFF)
                        {
                            entry.data = new byte[(int)entry.column.maxLength];
                        }
                        break;

                    default:
                        entry.data = new byte[dataSize];
                        break;
                }

                if (entry.data == null)
                {
                    entry.data = new byte[dataSize];
                }

                buff = entry.data;
            }
            else
            {
                if (entry.data.length >= dataSize)
                {
                    buff = entry.data;
                }
                else
                {
                    // The old length doubles until it fits, so 8 bytes for dataSize 20 grow to 16,
                    // then 32. The old contents are dropped, since the whole value is read again.
                    while (entry.data.length < dataSize)
                    {
                        entry.data = new byte[entry.data.length * 2];
                    }

                    buff = entry.data;
                }
            }

            readBytesInto(dataSize, buff, 0);
            entry.start = 0;
            entry.end = dataSize;
        }

        return buff;
    }

    /**
     * Reads string data of the given byte length.
     * @param byteCount - The length of the string in bytes.
     * @param charSet - The character encoding to use.
     */
    @Override
    public String readString(int byteCount, Charset charSet) throws IOException
    {
        String val = null;
        byte[] buff = buffer;
        int offset = currentPos;

        if (fitsInPacket(byteCount))
        {
            currentPos += byteCount;
        }
        else
        {
            // Strings of up to 256 bytes reuse byteStore, and longer ones get a new array.
            if (byteCount <= byteStore.length)
            {
                buff = readBytesInto(byteCount , byteStore, 0);
            }
            else
            {
                buff = readBytes(byteCount);
            }

            offset = 0;
        }

        val = BinaryReader.getString(buff, offset, byteCount, charSet);

        return val;
    }

    /**
     * This returns true if the current packet still holds dataSize bytes.
     * @param dataSize Size of data we want to read.
     * @return Whether that many bytes remain in the current packet.
     */
    private boolean fitsInPacket(int dataSize)
    {
        // currentPacketLength is the header's length, which counts the header itself, so payload
        // positions run from 8 up to it.
        return (currentPos + dataSize) <= currentPacketLength;
    }

    /**
     * Keeps the current packet for a later release and clears the current buffer.
     */
    private void keepCurrentPacket()
    {
        if (currentChunk != null )
        {
            additionalChunks.add(currentChunk);
        }

        currentChunk = null;
        buffer = null;
    }

    /**
     * Fetches the next packet if there is no current one and reads its 8-byte header.
     */
    private void fetchPacket() throws IOException
    {
        if (currentChunk == null )
        {
            currentChunk = chunkSource.nextFrame();

            // When no packet comes back, the buffer, position and header are left as they were.
            if (currentChunk != null)
            {
                buffer = currentChunk.getBytes();
                currentPos = 0;
                currentPacketLength = 8;

                // Collect header info.
                currentPacketHeader.type = (short) (buffer[currentPos++] & 0xFF);
                currentPacketHeader.status = (short) (buffer[currentPos++] & 0xFF);
                // The length is big-endian, so bytes 0x01 0x00 give 256.
                currentPacketHeader.length = ((buffer[currentPos++] & 0xFF) << 8) + (buffer[currentPos++] & 0xFF);
                currentPacketHeader.spid = ((buffer[currentPos++] & 0xFF) << 8) + (buffer[currentPos++] & 0xFF);
                currentPacketHeader.packetId = (short) (buffer[currentPos++] & 0xFF);
                currentPacketHeader.window = buffer[currentPos++];

                currentPacketLength = currentPacketHeader.length;
            }
        }
    }

    // Packets kept until they are released
    private ArrayList<Frame> additionalChunks = new ArrayList<Frame>();
    private Frame currentChunk;
    private byte[] buffer;
    private int currentPos;
    private int currentPacketLength;
    private ChunkSettings chunkSource;
    private PacketHeader currentPacketHeader;
    private byte[] byteStore;
}
