/*
 * Tests the HTTP message writer and response parser against a single-connection server on the
 * loopback address. serve accepts one client on a background thread, reads the request head up to
 * the blank line, records it and writes a fixed answer. send formats a GET with an
 * AbstractMessageWriter onto the client socket. input wraps the socket's stream in an HttpCore
 * session buffer, and source adapts that buffer to the InputSource that ServerResponseTask parses.
 * The first test also reads the body and runs the Set-Cookie header through cookie parsing into an
 * account cookie jar; the second expects a ProtocolException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpVersion;
import org.apache.http.ProtocolException;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.io.HttpTransportMetricsImpl;
import org.apache.http.impl.io.SessionInputBufferImpl;
import org.apache.http.impl.io.SessionOutputBufferImpl;
import org.apache.http.util.CharArrayBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpExchangeTest {

    /** A request written by the message writer reaches a server on this machine; its answer comes back parsed. */
    @Test
    public void requestAndParsedResponseWithCookieKept() throws Exception {
        // Content-Length 5 matches the five bytes of "hello". The cookie's Expires date lies far
        // in the future, so clearExpired should keep it.
        String answer = "HTTP/1.1 200 OK\r\n"
                + "Content-Type: text/plain\r\n"
                + "Set-Cookie: session=abc123; Path=/ews; Expires=\"Wed, 09 Jun 2100 10:18:14 GMT\"\r\n"
                + "Content-Length: 5\r\n"
                + "\r\n"
                + "hello";
        // Port 0 lets the system pick a free port, read back with getLocalPort; a backlog of 1 is
        // enough for the single client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // A one-element array carries the request head out of the server thread's lambda.
            String[] requestHead = new String[1];
            Thread serverThread = serve(server, answer, requestHead);
            try (Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
                send(socket, "/ews/Exchange.asmx");
                SessionInputBufferImpl in = input(socket);

                // parse consumes the status line and headers; the body stays in the same buffer
                // and is read from it below.
                HttpRequest response = new ServerResponseTask(source(in), null, null, null).parse();

                assertEquals(200, response.getStatusLine().getStatusCode());
                assertEquals("OK", response.getStatusLine().getReasonPhrase());
                assertEquals("text/plain", response.getFirstHeader("Content-Type").getValue());
                // Loops until all Content-Length bytes have arrived, because a single read may
                // return fewer.
                byte[] body = new byte[Integer.parseInt(response.getFirstHeader("Content-Length").getValue())];
                int read = 0;
                while (read < body.length) {
                    read += in.read(body, read, body.length - read);
                }
                assertEquals("hello", new String(body, StandardCharsets.US_ASCII));

                // parseElements splits the header value into elements. The first holds
                // session=abc123 with Path and Expires as parameters, which are looked up by
                // lowercase names.
                HeaderElement element = BasicHeaderElementParser.parseElements(
                        response.getFirstHeader("Set-Cookie").getValue(), null)[0];
                BasicClientCookie cookie = new BasicClientCookie(element.getName(), element.getValue());
                cookie.setPath(element.getParameterByName("path").getValue());
                // The RFC 1123 pattern parses the Expires value and sets the cookie's expiry.
                new ExpiresAttributeHandler(new String[] {DateUtils.PATTERN_RFC1123})
                        .parse(cookie, element.getParameterByName("expires").getValue());

                AccountCookieJar jar = new AccountCookieJar();
                // The account id is set on this thread before the cookie is added and read back.
                AccountCookieJar.setAccountIdForCurrentThread(7L);
                jar.addCookie(cookie);
                // Measured against the current time the cookie has not expired, so exactly one
                // cookie remains, with its value and path intact.
                jar.clearExpired(new Date());
                List<Cookie> kept = jar.getCookies();
                assertEquals(1, kept.size());
                assertEquals("abc123", kept.get(0).getValue());
                assertEquals("/ews", kept.get(0).getPath());
            }
            // Joining for up to five seconds makes the server thread's write to requestHead
            // visible before it is checked.
            serverThread.join(5000);
            // The request line and the Host header written by send must both appear in the
            // recorded head, with CRLF line ends.
            assertTrue(requestHead[0].startsWith("GET /ews/Exchange.asmx HTTP/1.1\r\n"));
            assertTrue(requestHead[0].contains("\r\nHost: 127.0.0.1\r\n"));
        }
    }

    /** A header line without a colon is a protocol error, not a header. */
    @Test
    public void malformedHeaderIsRejected() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The second line has no colon, so parsing must fail before the blank line ends the
            // head.
            Thread serverThread = serve(server, "HTTP/1.1 200 OK\r\nThis line has no colon\r\n\r\n", new String[1]);
            try (Socket socket = new Socket("127.0.0.1", server.getLocalPort())) {
                send(socket, "/");
                try {
                    new ServerResponseTask(source(input(socket)), null, null, null).parse();
                    fail("malformed header accepted");
                } catch (ProtocolException expected) {
                    assertNotNull(expected.getMessage());
                }
            }
            serverThread.join(5000);
        }
    }

    /**
     * Accepts a single client and reads one byte at a time until the head ends in CRLF CRLF. It
     * stores the head in requestHead[0], then writes the answer. An I/O error becomes a
     * RuntimeException on the server thread, where it leaves requestHead[0] unset rather than
     * failing the test directly.
     */
    static Thread serve(ServerSocket server, String answer, String[] requestHead) {
        Thread t = new Thread(() -> {
            try (Socket client = server.accept()) {
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    head.append((char) in.read());
                }
                requestHead[0] = head.toString();
                OutputStream out = client.getOutputStream();
                out.write(answer.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }

    static void send(Socket socket, String path) throws Exception {
        // A 1024-byte output buffer bound to the socket's stream; the flush at the end is what
        // pushes the written bytes out.
        SessionOutputBufferImpl out = new SessionOutputBufferImpl(new HttpTransportMetricsImpl(), 1024);
        out.bind(socket.getOutputStream());
        AbstractHttpRequest request = new AbstractHttpRequest() {
            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public ProtocolVersion getProtocolVersion() {
                return HttpVersion.HTTP_1_1;
            }
        };
        request.setUri(new URI(path));
        request.setHeaders(HttpVersion.HTTP_1_1);
        request.addHeader("Host", "127.0.0.1");
        // writeHeaders is overridden to write the request line, formatted into the writer's line
        // buffer. The head the server records must still contain the Host header.
        new AbstractMessageWriter<AbstractHttpRequest>(out, null) {
            @Override
            public void writeHeaders(AbstractHttpRequest message) throws IOException {
                buffer.writeLine(RequestLineFormatter.INSTANCE.formatRequestLine(lineBuffer, message.getOffsetHelper()));
            }
        }.write(request);
        out.flush();
    }

    static SessionInputBufferImpl input(Socket socket) throws IOException {
        // A 1024-byte input buffer bound to the socket. The same buffer is used for both parsing
        // and the body read, so bytes it has read ahead are not lost.
        SessionInputBufferImpl in = new SessionInputBufferImpl(new HttpTransportMetricsImpl(), 1024);
        in.bind(socket.getInputStream());
        return in;
    }

    static InputSource source(SessionInputBufferImpl in) {
        // Adapts the session buffer to InputSource: single-byte and range reads pass straight
        // through, and readInto reads a line into the char buffer and returns what readLine
        // returns.
        return new InputSource() {
            @Override
            public int read() throws IOException {
                return in.read();
            }

            @Override
            public int read(byte[] buffer, int off, int size) throws IOException {
                return in.read(buffer, off, size);
            }

            @Override
            public int readInto(CharArrayBuffer charArrayBuffer) throws IOException {
                return in.readLine(charArrayBuffer);
            }
        };
    }
}
