package VelreBex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's PRELOGIN reply: an option table (token, big-endian offset and length) ended by 0xFF,
 * then the options' data.
 */
class PreLoginResponse
{
    private final List<PreLoginOption> options = new ArrayList<PreLoginOption>();

    PreLoginResponse(TdsDataReader reader) throws Exception
    {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        while (reader.hasMore())
        {
            message.write(reader.readByte());
        }
        byte[] data = message.toByteArray();
        for (int i = 0; i < data.length && (data[i] & 0xFF) != 0xFF; i += 5)
        {
            if (i + 5 > data.length) throw new OperationException("Protocol", ErrorMessages.invalidLength(data.length, "PRELOGIN"));
            int offset = (data[i + 1] & 0xFF) << 8 | (data[i + 2] & 0xFF);
            int length = (data[i + 3] & 0xFF) << 8 | (data[i + 4] & 0xFF);
            if (offset + length > data.length) throw new OperationException("Protocol", ErrorMessages.invalidLength(length, "PRELOGIN option"));
            byte[] value = new byte[length];
            System.arraycopy(data, offset, value, 0, length);
            options.add(new PreLoginOption(data[i] & 0xFF, value));
        }
    }

    List<PreLoginOption> getOptions()
    {
        return options;
    }

    /**
     * The server's ENCRYPTION option: 0 off, 1 on, 2 not supported, 3 required; -1 when it sent none.
     */
    int getEncryption()
    {
        for (PreLoginOption option : options)
        {
            byte[] value = (byte[]) option.value;
            if (option.type == 1 && value.length > 0) return value[0] & 0xFF;
        }
        return -1;
    }
}
