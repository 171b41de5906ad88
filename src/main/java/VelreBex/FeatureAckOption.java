package VelreBex;

/**
 * An option of a server reply by id: a PRELOGIN option, or a feature the login reply acknowledged.
 */
class FeatureAckOption
{
    final int id;
    final Object data;

    FeatureAckOption(int id, Object data)
    {
        this.id = id;
        this.data = data;
    }
}
