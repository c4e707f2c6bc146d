package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The rules of the response decoder the certificate lookup rests on: a response that breaks the
 * BER rules, or one the stream ends inside of, is reported as the decoder's error.
 */
public class LdapCodecTest {

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    /** A value whose length runs past the element holding it is refused, not read past. */
    @Test
    public void valueLongerThanItsParentIsTheDecodersError() throws Exception {
        // SearchResultEntry "cn=a" with mail: its SET claims 9 bytes but only 5 follow
        byte[] pdu = bytes(0x30, 0x1a, 0x02, 0x01, 0x02, 0x64, 0x15, 0x04, 0x04, 'c', 'n', '=', 'a',
                0x30, 0x0d, 0x30, 0x0b, 0x04, 0x04, 'm', 'a', 'i', 'l', 0x31, 0x09, 0x04, 0x03, 'a', '@', 'b');
        try {
            new MessageDecoder().decode(pdu);
            fail("decoded a malformed entry");
        } catch (DecodeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(ErrorMessages.ERR_00040_TRUNCATED_PDU));
        }
    }

    /** An extended response's value [11] is kept on the response. */
    @Test
    public void extendedResponseKeepsItsValue() throws Exception {
        // ExtendedResponse success, name "1", value "hi"
        byte[] pdu = bytes(0x30, 0x13, 0x02, 0x01, 0x01, 0x78, 0x0e, 0x0a, 0x01, 0x00, 0x04, 0x00, 0x04, 0x00,
                0x8a, 0x01, '1', 0x8b, 0x02, 'h', 'i');
        ExtendedResponseBase response = (ExtendedResponseBase) new MessageDecoder().decode(pdu);
        assertArrayEquals(bytes('h', 'i'), response.getResponseValue());
    }

    /** A server that stops in the middle of an entry fails the search with the decoder's error. */
    @Test
    public void responseCutByTheEndOfTheStreamFailsTheSearch() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread server = new Thread(() -> {
                try (Socket socket = listener.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    readPdu(in);
                    out.write(bytes(0x30, 0x0c, 0x02, 0x01, 0x01, 0x61, 0x07, 0x0a, 0x01, 0x00, 0x04, 0x00, 0x04, 0x00));
                    out.flush();
                    readPdu(in);
                    // the first 12 of the 28 bytes of an entry
                    out.write(bytes(0x30, 0x1a, 0x02, 0x01, 0x02, 0x64, 0x15, 0x04, 0x04, 'c', 'n', '='));
                    out.flush();
                } catch (Exception ignored) {
                    // the client sees the connection end either way
                }
            });
            server.start();

            LdapClient con = new LdapClient("127.0.0.1", listener.getLocalPort());
            con.setTimeout(10000);
            con.bind();
            ItemLoader results = con.execute(new AttributeType("dc=example,dc=com"), "(mail=a@b)", RequestParams.SUBTREE);
            try {
                results.next();
                fail("a cut entry was read");
            } catch (LdapOperationException e) {
                assertEquals(ResultCode.PROTOCOL_ERROR, e.getResultCode());
                assertTrue(e.getMessage(), e.getMessage().contains(ErrorMessages.ERR_00043_TRUNCATED_PDU_AT_END));
            } finally {
                con.close();
                server.join();
            }
        }
    }

    static void readPdu(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        data.readUnsignedByte();
        int length = data.readUnsignedByte();
        if (length >= 0x80) {
            int count = length & 0x7f;
            length = 0;
            for (int i = 0; i < count; i++) {
                length = (length << 8) | data.readUnsignedByte();
            }
        }
        data.readFully(new byte[length]);
    }
}
