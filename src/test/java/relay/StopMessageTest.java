package relay;

import static org.junit.Assert.*;

import java.util.List;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.AbstractDecoder;
import kotlinx.serialization.modules.SerializersModule;
import kotlinx.serialization.modules.SerializersModuleBuildersKt;
import kotlinx.serialization.protobuf.ProtoBuf;
import org.junit.Test;

public class StopMessageTest {
    private final KSerializer<StopMessage> serializer = StopMessage.Companion.serializer();

    private StopMessage decode(byte[] bytes) {
        return ProtoBuf.Default.decodeFromByteArray(serializer, bytes);
    }

    private StopMessage roundTrip(StopMessage message) {
        return decode(ProtoBuf.Default.encodeToByteArray(serializer, message));
    }

    @Test
    public void connectWithPeerAndLimitRoundTrips() {
        StopMessage.Peer peer = new StopMessage.Peer(new byte[] { 0, 36, 8, 1 }, List.of(new byte[] { 4, 127, 0, 0, 1 }, new byte[] { 6 }));
        // Limit 120 and 1L << 20 = 1,048,576 must both survive encoding.
        StopMessage message = new StopMessage(StopMessage.Type.CONNECT, peer, new StopMessage.Limit(120, 1L << 20), null);
        StopMessage decoded = roundTrip(message);
        // Decoding makes new arrays, so this holds only if equality compares array contents.
        assertEquals(message, decoded);
        assertArrayEquals(new byte[] { 4, 127, 0, 0, 1 }, decoded.getPeer().getAddrs().get(0));
        assertEquals(StopMessage.Type.CONNECT, decoded.getType());
    }

    @Test
    public void statusUsesItsProtoNumbers() {
        StopMessage ok = new StopMessage(StopMessage.Type.STATUS, null, null, Status.OK);
        // type STATUS (field 1 = 1), status OK (field 4 = 100)
        assertArrayEquals(new byte[] { 8, 1, 32, 100 }, ProtoBuf.Default.encodeToByteArray(serializer, ok));
        assertEquals(ok, roundTrip(ok));
        // status CONNECTION_FAILED is 203, a two-byte varint
        StopMessage failed = new StopMessage(StopMessage.Type.STATUS, null, null, Status.CONNECTION_FAILED);
        // 0xcb sets the continue bit: 0x4b (75) + 1 × 128 = 203.
        assertEquals(failed, decode(new byte[] { 8, 1, 32, (byte) 0xcb, 1 }));
        assertNotEquals(ok, failed);
    }

    @Test
    public void peerWithoutIdFailsAndUnknownFieldIndexFails() {
        // a peer (field 2) that holds only an address
        assertThrows(SerializationException.class, () -> decode(new byte[] { 18, 3, 18, 1, 6 }));
        // Reports index 7 for every element, an index the serializer has no field for.
        AbstractDecoder decoder = new AbstractDecoder() {
            @Override
            public SerializersModule getSerializersModule() {
                return SerializersModuleBuildersKt.EmptySerializersModule();
            }

            @Override
            public int decodeElementIndex(SerialDescriptor descriptor) {
                return 7;
            }
        };
        SerializationException e = assertThrows(SerializationException.class, () -> serializer.deserialize(decoder));
        // The error must name the unknown index.
        assertTrue(e.getMessage(), e.getMessage().contains("7"));
    }
}
