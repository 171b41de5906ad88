package VelreBex;

/**
 * {@link HandlerState} under the name the login phases use.
 */
final class LoginState extends HandlerState
{
    private LoginState()
    {
        super(null);
    }
}
