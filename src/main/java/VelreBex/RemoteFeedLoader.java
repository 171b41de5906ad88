/*
 * Fetches a remote feed over a URL connection and passes each response line to a ResponseParser
 * built for the request. The provider config looked up by the URL's key decides whether a body is
 * sent: only POST or PUT configs set the method and write the serialized RequestBody first. The
 * connection and parser fields are replaced on each load call, and every failure surfaces as a
 * RemoteException.
 */
package VelreBex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RemoteFeedLoader implements FeedLoader {

    /**
     * Appended to url for every request.
     */
    private String suffix = "" ;
    private ResponseParser responseParser = null ;
    private String url = "" ;
    private URLConnection connection = null ;
    
    public RemoteFeedLoader(String url) {
    	this.url = url ;
    }
    private void writeRequestBody(RequestBody requestBody) throws Exception{
        // Output must be enabled before getOutputStream is requested.
        connection.setDoOutput(true);
        OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
        String content = FeedUtil.serialize(requestBody);
        wr.write(content);
        wr.close();
    }
	@Override
	public void load(FeedRequest feedRequest, boolean forLoaderRequest) throws RemoteException {
		String urlString = url + suffix ;
		try {
            FeedConfig providerConfig = feedRequest.configs.get(FeedUtil.toKey(urlString));

            URL u = new URL(urlString);
            connection = u.openConnection();
            responseParser = new ResponseParser(feedRequest) ;
            RequestBody requestBody = feedRequest.getRequestBody();
            // only POST and PUT requests send a body
            if (providerConfig != null && providerConfig.method != null 
                    && ("POST".equals(providerConfig.method) 
                            || "PUT".equals(providerConfig.method))) {
                // The cast assumes an http or https URL whenever a POST or PUT config exists.
                HttpURLConnection httpURLConnection = (HttpURLConnection)connection;
                httpURLConnection.setRequestMethod(providerConfig.method);

                writeRequestBody(requestBody);
            }

			// The response is decoded as UTF-8 and fed to the parser line by line.
			BufferedReader reader = new BufferedReader (new InputStreamReader (connection.getInputStream(), "UTF-8")) ;
			try {
				String line = "";
				while( (line = reader.readLine()) != null ) {
					responseParser.parseLine(line);
				}
			} finally {
				reader.close();
			}
			// A non-null error code recorded by the parser turns the whole load into a
			// RemoteException.
			if ( responseParser.getErrorCode() != null ) {
				throw new RemoteException(responseParser.getErrorCode(), responseParser.getErrorMessage()) ;
			}
		} catch (RemoteException e) {
			// Rethrown as is so the parser's error code is not replaced by the generic one below.
			throw e;
		} catch (FeedException e) {
			throw new RemoteException("rsb:remote_feed_call", "Failed to get the feed '" + urlString+ "' because of the following error. " + e.getMessage()) ;
		} catch (Exception e) {
			throw new RemoteException("rsb:remote_feed_call", "Failed to get the feed '" + urlString+ "' because of the following error. " + e.getMessage()) ;
		} 
	}
}
