package tls;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import org.junit.Test;

public class ExtensionTest {

    @Test
    public void earlyDataRoundTripsAndRejectsWrongLengths() throws Exception {
        EarlyDataExtension sized = new EarlyDataExtension(0xffffffffL);
        byte[] bytes = sized.encode();
        // Type 42, length 4, then 0xffffffff as four 0xff bytes.
        assertArrayEquals(new byte[] { 0, 42, 0, 4, -1, -1, -1, -1 }, bytes);
        assertEquals(sized, EarlyDataExtension.Companion.decode(ByteBuffer.wrap(bytes), MessageContext.NEW_SESSION_TICKET));
        // -1 stands for no size, so the encoding carries no value.
        EarlyDataExtension empty = new EarlyDataExtension(-1);
        assertEquals(empty, EarlyDataExtension.Companion.decode(ByteBuffer.wrap(empty.encode()), MessageContext.ENCRYPTED_EXTENSIONS));

        // a size where none belongs, none where one must be, and a length past the end
        assertThrows(DecodeErrorAlert.class, () -> EarlyDataExtension.Companion.decode(ByteBuffer.wrap(bytes), MessageContext.CLIENT_HELLO));
        assertThrows(DecodeErrorAlert.class, () -> EarlyDataExtension.Companion.decode(ByteBuffer.wrap(empty.encode()), MessageContext.NEW_SESSION_TICKET));
        // The length says 5, but only 4 bytes follow.
        assertThrows(DecodeErrorAlert.class, () -> ExtensionParser.readLength(ByteBuffer.wrap(new byte[] { 0, 42, 0, 5, 1, 2, 3, 4 }), (short) 42, 0));
        // Type 16 where 42 is asked for.
        assertThrows(DecodeErrorAlert.class, () -> ExtensionParser.readLength(ByteBuffer.wrap(new byte[] { 0, 16, 0, 0 }), (short) 42, 0));
        // A length of 1 is under the minimum of 2.
        DecodeErrorAlert alert = assertThrows(DecodeErrorAlert.class, () -> ExtensionParser.readLength(ByteBuffer.wrap(new byte[] { 0, 42, 0, 1, 0 }), (short) 42, 2));
        assertEquals(AlertDescription.DECODE_ERROR, alert.getAlertDescription());
    }

    @Test
    public void alpnRoundTripsThroughTheParser() throws Exception {
        AlpnExtension alpn = AlpnExtension.Companion.create("libp2p", "h3");
        ByteBuffer buffer = ByteBuffer.wrap(alpn.encode());
        // readLength leaves the buffer just past the header, so what is left is the whole value.
        int length = ExtensionParser.readLength(buffer, (short) 16, 2);
        assertEquals(buffer.remaining(), length);
        assertArrayEquals(new String[] { "libp2p", "h3" }, alpn.parse(buffer).getProtocols());
        // The list claims 3 bytes, but its first name claims 5.
        assertThrows(DecodeErrorAlert.class, () -> alpn.parse(ByteBuffer.wrap(new byte[] { 0, 3, 5, 'a', 'b' })));
    }

    @Test
    public void cipherSuiteFromCodeFindsOnlyTheListedSuites() {
        assertSame(CipherSuite.TLS_AES_128_GCM_SHA256, CipherSuite.Companion.fromCode((short) 0x1301));
        assertSame(CipherSuite.TLS_AES_128_CCM_8_SHA256, CipherSuite.Companion.fromCode((short) 0x1305));
        // A code the enum does not list gives null rather than an exception.
        assertNull(CipherSuite.Companion.fromCode((short) 0x1303));
    }
}
