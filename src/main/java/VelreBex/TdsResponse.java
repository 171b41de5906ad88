package VelreBex;

import java.util.ArrayList;

/**
 * A server reply that a login reads options from: the PRELOGIN reply (its options) or, as
 * {@link ResponseTokens}, the login reply (the features of its FEATUREEXTACK).
 */
class TdsResponse
{
    /** The PRELOGIN reply; null for a login reply. */
    final PreLoginResponse preLogin;

    TdsResponse(TdsDataReader reader) throws Exception
    {
        this.preLogin = new PreLoginResponse(reader);
    }

    TdsResponse()
    {
        this.preLogin = null;
    }

    ArrayList<FeatureAckOption> getOptions()
    {
        ArrayList<FeatureAckOption> options = new ArrayList<FeatureAckOption>();
        for (PreLoginOption option : preLogin.getOptions())
        {
            options.add(new FeatureAckOption(option.type, option.value));
        }
        return options;
    }
}
