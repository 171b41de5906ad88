package VelreBex;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

/**
 * One exchange of an HTTP request: with write set, it sends a body by PUT (the text set, or a file's bytes
 * for "file://path"; empty when none is set); the connection is kept for close.
 */
class HttpConnection
{
    final HttpRequest request;
    final boolean write;
    File bodyFile;
    byte[] body;
    HttpURLConnection connection;
    boolean responseRead;

    HttpConnection(HttpRequest request, boolean write)
    {
        this.request = request;
        this.write = write;
    }

    void setBody(String body)
    {
        if (body.startsWith("file://"))
        {
            this.bodyFile = new File(body.substring("file://".length()));
        }
        else
        {
            this.body = body.getBytes(Charset.forName(StringUtil.orDefault(request.charset, "UTF-8")));
        }
    }

    /** Sends the request (PUT with write, else GET); the response text, or a RemoteException coded by the status. */
    String execute() throws RemoteException
    {
        return new HttpClient().send(this, write ? "PUT" : "GET");
    }

    /**
     * Ends the exchange: a response read to its end leaves the socket in the JDK's keep-alive cache for the next
     * request to the host; one cut short (an I/O error) closes it.
     */
    void close()
    {
        if (connection != null && !responseRead)
        {
            connection.disconnect();
        }
    }
}
