package VelreBex;

/**
 * Builds the link required to access an Azure blob.
 */
public class AzureBlobLinkBuilder extends LinkBuilderBase implements Evaluable
{

    /**
     * Receives all string parameters. The required string
     * parameters are (in order):<ol>
     *     <li>Shared Key to access the blob
     *     <li>Account
     *     <li>Container
     *     <li>Blob name</ol>
     * The fifth string, if provided, is used as the content type.
     *
     * @param s array of required strings
     * @return the built link
     * @throws OperationException if insufficient input is provided
     */
    @Override
    public String evaluate(String sqlType, String[] s) throws OperationException
    {
        String ret;

        if(s.length < 4) {
            throw new OperationException("missingparameters", "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");
        } else {
            ret = "mscs://" + s[1] + ".blob.core.windows.net/" + s[2] + "/" + s[3] + "?SharedKey=" + StringUtil.urlEncode(s[0]);
        }

        if(s.length > 4) {
            ret += "&contentType=" + StringUtil.urlEncode(s[4]);
        }

        return ret;
    }

}
