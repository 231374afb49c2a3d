/*
 * Builds the wire bytes of QUIC frames, each returned as a Frame that pairs a FrameType with a
 * byte array. Each builder sizes a ByteBuffer from the encodedSize of every field, writes the
 * one-byte frame type, then writes the variable-length integers and raw payload in field order,
 * and wraps the backing array. The allocation is exact, so a change to a written field must be
 * matched in the size sum, or the put overflows or leaves trailing zero bytes. createAck turns
 * sorted packet numbers into ACK ranges, and isAckEliciting classifies finished frames.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class FrameFactory {
    /**
     * A single PING frame built when the class loads and handed out by getPingFrame; it is shared,
     * so callers must not alter its bytes.
     */
    private static final Frame pingFrame;
    /**
     * SecureRandom source for the 16-byte reset tokens in NEW_CONNECTION_ID frames.
     */
    private static final Random random = new SecureRandom();

    static {
        pingFrame = createPing();
    }

    /**
     * Expects packets in ascending order without duplicates. An empty array yields a frame with
     * largest 0, first range 0 and no extra ranges.
     */
    public static final Frame createAck(Long[] packets, int ackDelay) {
        Intrinsics.checkNotNullParameter(packets, "packets");

        List<byte[]> ack = new ArrayList<>();

        int length = 0;
        int nb = 0;
        long smallest = 0;
        long firstRangeSmallest = 0;
        long firstRangeLength = 0;
        long largest = 0;

        // Walk the packets from the end; every run of consecutive numbers forms one range.
        for (int i = packets.length - 1; i >= 0; i--) {
            long value = packets[i];

            long cur = value;
            boolean isLongestRange = true;
            while (isLongestRange) {
                // Extends the run downward while the previous element is exactly one less. i ends
                // on the run's lowest element, so the outer i-- moves past it.
                if (i - 1 < 0 || packets[i - 1] != cur - 1) {
                    isLongestRange = false;
                } else {
                    cur = packets[--i];
                }
            }

            if (nb == 0) {
                largest = value;
                firstRangeSmallest = cur;
            } else {
                // The gap is the count of unacknowledged numbers between this run's top and the
                // previous run's bottom, minus one, as the ACK encoding requires.
                int nbOfAckRange = (int) (smallest - value - 2);
                long leastSignificantRangeLength = value - cur;
                ByteBuffer blockRanges = ByteBuffer.allocate(
                        LongCodec.INSTANCE.encodedSize(nbOfAckRange)
                                + LongCodec.INSTANCE.encodedSize(leastSignificantRangeLength));
                Intrinsics.checkNotNull(blockRanges);
                LongCodec.INSTANCE.putVarInt(nbOfAckRange, blockRanges);
                LongCodec.INSTANCE.putVarLong(leastSignificantRangeLength, blockRanges);
                byte[] array = blockRanges.array();
                length += array.length;
                Intrinsics.checkNotNull(array);
                ack.add(array);
            }
            nb++;
            // smallest holds the bottom of the run just handled, which the next gap is measured
            // from.
            smallest = cur;
        }

        firstRangeLength = largest - firstRangeSmallest;
        // ackDelay arrives in milliseconds. Multiplying by 1000 gives microseconds, and dividing
        // by 8 applies an exponent of 3, so 40 ms becomes 5000.
        long ackDelayField = ((long) ackDelay) * 1000 / 8;

        ByteBuffer buf = ByteBuffer.allocate(1
                + LongCodec.INSTANCE.encodedSize(largest)
                + LongCodec.INSTANCE.encodedSize(ackDelayField)
                + LongCodec.INSTANCE.encodedSize(ack.size())
                + LongCodec.INSTANCE.encodedSize(firstRangeLength)
                + length);
        // Type 2 is an ACK without ECN counts.
        buf.put((byte) 2);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarLong(largest, buf);
        LongCodec.INSTANCE.putVarLong(ackDelayField, buf);
        // The range count excludes the first range, which is written separately just below.
        LongCodec.INSTANCE.putVarInt(ack.size(), buf);
        LongCodec.INSTANCE.putVarLong(firstRangeLength, buf);
        for (byte[] b : ack) {
            buf.put(b);
        }
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.AckFrame, array);
    }

    public static final Frame createConnectionClose(TransportError transportError) {
        Intrinsics.checkNotNullParameter(transportError, "transportError");

        long errorCode = transportError.getCode();
        // Frame type 0 and an empty reason phrase are written, so the frame carries only the error
        // code.
        long frameType = 0;
        long reasonPhraseLength = 0;
        ByteBuffer buf = ByteBuffer.allocate(1
                + LongCodec.INSTANCE.encodedSize(errorCode)
                + LongCodec.INSTANCE.encodedSize(frameType)
                + LongCodec.INSTANCE.encodedSize(reasonPhraseLength));
        // 28 is the transport-level CONNECTION_CLOSE type.
        buf.put((byte) 28);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarLong(errorCode, buf);
        LongCodec.INSTANCE.putVarInt((int) frameType, buf);
        LongCodec.INSTANCE.putVarInt((int) reasonPhraseLength, buf);

        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.ConnectionCloseFrame, array);
    }

    public static Frame createConnectionCloseWithDefault(TransportError transportError, int i, Object obj) {
        // If bit 0 of i is set, the caller gave no error, so NO_ERROR replaces the argument.
        if ((i & 1) != 0) {
            transportError = new TransportError(TransportError.Code.NO_ERROR);
        }
        return createConnectionClose(transportError);
    }

    public static final Frame createCrypto(long offset, byte[] payload) {
        Intrinsics.checkNotNullParameter(payload, "payload");

        int length = payload.length;
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(offset) + LongCodec.INSTANCE.encodedSize(length) + length));
        // CRYPTO frame: type 6, a varint offset, a varint length, then the raw bytes.
        buf.put((byte) 6);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarLong(offset, buf);
        LongCodec.INSTANCE.putVarInt((int) length, buf);
        buf.put(payload);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.CryptoFrame, array);
    }

    public static final Frame createDataBlocked(long limit) {
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(limit)));
        // 20 is DATA_BLOCKED, carrying the connection-level limit that was reached.
        buf.put((byte) 20);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarLong(limit, buf);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.DataBlockedFrame, array);
    }

    public static final Frame createMaxData(long limit) {
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(limit)));
        // 16 is MAX_DATA, carrying the new connection-level limit.
        buf.put((byte) 16);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarLong(limit, buf);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.MaxDataFrame, array);
    }

    public static final Frame createMaxStreamData(int streamId, long limit) {
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(streamId) + LongCodec.INSTANCE.encodedSize(limit)));
        // 17 is MAX_STREAM_DATA: stream id, then that stream's new limit.
        buf.put((byte) 17);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarInt(streamId, buf);
        LongCodec.INSTANCE.putVarLong(limit, buf);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.MaxStreamDataFrame, array);
    }

    public static final Frame createMaxStreams(long maxMax, boolean bidirectional) {
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(maxMax)));
        // 18 limits bidirectional streams, and 19 limits unidirectional ones.
        buf.put((byte) (bidirectional ? 18 : 19));
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarLong(maxMax, buf);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.MaxStreamsFrame, array);
    }

    public static final Frame createNewConnectionId(int sequenceNumber, int retirePriorTo, int connectionId) {
        byte[] resetToken = new byte[16];
        random.nextBytes(resetToken);
        // The fixed 21 bytes are the 1-byte connection id length, the 4-byte id and the 16-byte
        // reset token.
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(sequenceNumber)
                + LongCodec.INSTANCE.encodedSize(retirePriorTo) + 21));
        buf.put((byte) 24);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarInt(sequenceNumber, buf);
        LongCodec.INSTANCE.putVarInt(retirePriorTo, buf);
        // The length prefix 4 matches the int written by putInt.
        buf.put((byte) 4);
        buf.putInt(connectionId);
        buf.put(resetToken);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.NewConnectionIdFrame, array);
    }

    public static final Frame createPadding(int length) {
        // Padding frames have type 0, so an all-zero array of the given length is that many
        // padding frames.
        return new Frame(FrameType.PaddingFrame, new byte[length]);
    }

    public static final Frame createPathResponse(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // One type byte plus 8 data bytes. Data longer than 8 bytes throws
        // BufferOverflowException, and shorter data leaves zero bytes at the end.
        ByteBuffer buf = ByteBuffer.allocate(9);
        buf.put((byte) 27);
        buf.put(data);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.PathResponseFrame, array);
    }

    public static Frame createPing() {
        ByteBuffer buf = ByteBuffer.allocate(1);
        buf.put((byte) 1);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.PingFrame, array);
    }

    public static final Frame createResetStream(int streamId, long errorCode, long finalSize) {
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(streamId)
                + LongCodec.INSTANCE.encodedSize(errorCode) + LongCodec.INSTANCE.encodedSize(finalSize)));
        // Type 4 is RESET_STREAM, followed by stream id, application error code and final size.
        buf.put((byte) 4);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarInt(streamId, buf);
        LongCodec.INSTANCE.putVarLong(errorCode, buf);
        LongCodec.INSTANCE.putVarLong(finalSize, buf);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.ResetStreamFrame, array);
    }

    public static final Frame createRetireConnectionId(int seqNumber) {
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(seqNumber)));
        // 25 is RETIRE_CONNECTION_ID, carrying the sequence number being retired.
        buf.put((byte) 25);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarInt(seqNumber, buf);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.RetireConnectionIdFrame, array);
    }

    public static final Frame createStreamDataBlocked(int streamId, long maxData) {
        ByteBuffer buf = ByteBuffer.allocate((int) (1 + LongCodec.INSTANCE.encodedSize(streamId) + LongCodec.INSTANCE.encodedSize(maxData)));
        // 21 is STREAM_DATA_BLOCKED: stream id, then the limit that was reached.
        buf.put((byte) 21);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarInt(streamId, buf);
        LongCodec.INSTANCE.putVarLong(maxData, buf);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.StreamDataBlockedFrame, array);
    }

    public static final Frame createStream(int streamId, long offset, byte[] applicationData, boolean last) {
        Intrinsics.checkNotNullParameter(applicationData, "applicationData");
        // Sizing through streamFrameSize keeps the allocation and the fields written below in
        // step.
        ByteBuffer buf = ByteBuffer.allocate(streamFrameSize(streamId, offset, applicationData.length));
        // type 14 carries offset and length; the low bit marks the final frame
        buf.put(last ? (byte) (14 | 0x01) : (byte) 14);
        Intrinsics.checkNotNull(buf);
        LongCodec.INSTANCE.putVarInt(streamId, buf);
        LongCodec.INSTANCE.putVarLong(offset, buf);
        LongCodec.INSTANCE.putVarInt(applicationData.length, buf);
        buf.put(applicationData);
        byte[] array = buf.array();
        Intrinsics.checkNotNullExpressionValue(array, "array(...)");
        return new Frame(FrameType.StreamFrame, array);
    }

    /**
     * Returns the exact encoded size of a stream frame with offset and length fields. Callers can
     * use it to work out how much data fits before building the frame.
     */
    public static final int streamFrameSize(int streamId, long offset, int length) {
        return (int) (1 + LongCodec.INSTANCE.encodedSize(streamId)
                + LongCodec.INSTANCE.encodedSize(offset)
                + LongCodec.INSTANCE.encodedSize(length)
                + length);
    }

    public static final Frame getPingFrame() {
        return pingFrame;
    }

    public static final boolean isAckEliciting(Frame frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        FrameType type = frame.getType();
        // ACK, PADDING and CONNECTION_CLOSE do not require acknowledgment. Every other type does,
        // so a new FrameType counts as ack-eliciting unless it is added here.
        switch (type) {
            case AckFrame:
            case PaddingFrame:
            case ConnectionCloseFrame:
                return false;
            default:
                return true;
        }
    }
}
