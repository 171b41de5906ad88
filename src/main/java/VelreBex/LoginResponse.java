package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The tokens of a login reply as the login phases read them.
 */
class LoginResponse
{
    final List<ResponseItem> items = new ArrayList<ResponseItem>();
    final List<ServerError> errors = new ArrayList<ServerError>();
    final LoginAckToken loginAck;
    final FeatureExtAckToken featureAck;

    LoginResponse(ResponseTokens response)
    {
        for (EnvChangeToken envChange : response.envChanges)
        {
            items.add(new ResponseItem(envChange));
        }
        for (ErrorToken error : response.errors)
        {
            errors.add(new ServerError(error));
        }
        this.loginAck = response.loginAck;
        this.featureAck = response.featureExtAck;
    }
}
