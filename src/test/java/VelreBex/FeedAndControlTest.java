package VelreBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The feeds, the control channel's log receiver, the processor chain and the socket under a TDS session.
 */
public class FeedAndControlTest
{
  // Slip mended: an empty line (a terminator at the start) was never consumed, so nothing after it was read.
  @Test
  public void controlSessionReadsPastEmptyLines() throws Exception
  {
    ControlSession control = new ControlSession();
    ControlSettings settings = new ControlSettings();
    set(control, "settings", settings);
    set(control, "channel", new ControlChannel());
    set(control, "buffers", new Hashtable());
    control.onChannelDataIn("first\n\nsecond\r\n".getBytes(StandardCharsets.UTF_8), false);
    control.onChannelDataIn("5 third\r\nfourth\n".getBytes(StandardCharsets.UTF_8), false);
    assertEquals(Arrays.asList("first", "second", "third", "fourth"), settings.lines);
  }

  private static void set(Object target, String name, Object value) throws Exception
  {
    Field field = target.getClass().getDeclaredField(name);
    field.setAccessible(true);
    field.set(target, value);
  }

  // Slip mended: processAll before process or processEvent failed with a NullPointerException.
  @Test
  public void processAllOnANewChain() throws Exception
  {
    Processor processor = new Processor()
    {
      public void process(Event event) {}

      public void handle(ProcessEvent event) {}

      public boolean accepts(Element element) { return true; }
    };
    new ProcessorChain(Collections.singletonList(processor)).processAll(Collections.singletonList(new Element(1)));
  }

  // Slips mended: the feed's own error code was wrapped into rsb:remote_feed_call; a later row kept an earlier row's value.
  @Test
  public void feedErrorsAndRows() throws Exception
  {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/feed", exchange -> {
      byte[] body = "<rsb:error code=\"E42\">Not allowed</rsb:error>\n".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    try
    {
      new RemoteFeedLoader("http://127.0.0.1:" + server.getAddress().getPort() + "/feed").load(new FeedRequest(), false);
      fail();
    }
    catch (RemoteException e)
    {
      assertEquals("E42", e.getCode());
      assertEquals("Not allowed", e.getMessage());
    }
    finally
    {
      server.stop(0);
    }

    final SettingsStore first = new SettingsStore(), second = new SettingsStore();
    first.put("a", "1");
    first.put("b", "2");
    second.put("a", "3");
    FeedRequest request = new FeedRequest();
    request.operations.put("rows", scope -> scope.setObject("#rows", Arrays.asList(first, second)));
    final List<String> seen = new ArrayList<String>();
    request.execute("rows", request.newBody(), (session, body) -> seen.add(body.get("a") + "," + body.get("b")),
        request.newBody(), request.newBody());
    assertEquals(Arrays.asList("1,2", "3,null"), seen);
  }

  // Slip mended: when the packet handler failed on received data, the connection went on as if nothing was lost.
  @Test
  public void failedDataSinkEndsTheConnection() throws Exception
  {
    try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
    {
      SocketConnectionHandler handler = new SocketConnectionHandler("127.0.0.1", listener.getLocalPort());
      handler.setDataSink((data, offset, length) -> {
        throw new OperationException("Protocol", "Bad packet.");
      });
      handler.setEnabled(true);
      try (Socket peer = listener.accept())
      {
        OutputStream out = peer.getOutputStream();
        out.write(new byte[] { 4, 1, 0, 2 });
        out.flush();
        for (int i = 0; i < 50 && handler.hasMore(); i++)
        {
          Thread.sleep(100);
        }
        assertFalse(handler.hasMore());
      }
    }
  }
}
