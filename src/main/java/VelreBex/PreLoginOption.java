package VelreBex;

/**
 * One option of a PRELOGIN message: its token and its data.
 */
class PreLoginOption
{
    final int type;
    final Object value;

    PreLoginOption(int type, byte[] value)
    {
        this.type = type;
        this.value = value;
    }
}
