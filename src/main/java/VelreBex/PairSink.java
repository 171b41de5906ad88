package VelreBex;

interface PairSink
{
    void put(final String name, final String value);
}
