package VelreBex;

/**
 * An environment change of a login reply as the login phases read it: {@code type} is the ENVCHANGE
 * type (its token type stays in {@code tokenType}) and {@code value} the new value.
 */
class ResponseItem extends EnvChangeToken
{
    final int type;

    ResponseItem(EnvChangeToken token)
    {
        super(token.length, token.changeType, token.newValue, token.oldValue);
        this.type = token.changeType;
    }
}
