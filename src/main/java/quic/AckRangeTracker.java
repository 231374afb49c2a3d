/*
 * Tracks received packet numbers that still need acknowledging, encodes them into ACK frames, and
 * drops them once the peer acknowledges a packet that carried such a frame. onPacketReceived fills
 * the sorted pendingPackets set and starts the ack timer. shouldSendAck decides from that timer
 * and a count whether to send. buildAckFrame encodes every pending number and records in
 * sentPackets which numbers went out under which outgoing packet number, and onAckReceived uses
 * that record to prune. State lives in concurrent collections and atomics, which tolerate calls
 * from different threads.
 */
package quic;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class AckRangeTracker {
    /**
     * Received packet numbers not yet covered by an acknowledged ACK, kept in ascending order;
     * createAck relies on that order to find runs of consecutive numbers.
     */
    private final ConcurrentSkipListSet pendingPackets;
    /**
     * Maps the packet number that carried an ACK frame to the Long[] of numbers that frame
     * acknowledged; keys are sorted ascending so floorKey and headMap work by number.
     */
    private final ConcurrentSkipListMap sentPackets;
    /**
     * Receipt time in milliseconds of the earliest ack-eliciting packet since the last ACK was
     * sent, or -1 when none is waiting.
     */
    private final AtomicLong ackTimestamp;
    /**
     * Count of ack-eliciting App-space packets since the last ACK was sent; only shouldSendAck
     * reads it.
     */
    private final AtomicInteger ackElicitingCount;

    public AckRangeTracker() {
        // Both comparators give plain ascending numeric order; elements must be Long, or the casts
        // throw ClassCastException.
        Function2 packetComparator = (first, second) -> compareCounts((Long) first, (Long) second);
        Set pendingPackets2 = new ConcurrentSkipListSet<>(
                (Object o1, Object o2) -> compareElements(packetComparator, o1, o2));

        this.pendingPackets = (ConcurrentSkipListSet) pendingPackets2;

        Function2 keyComparator = (first, second) -> compareLongs((Long) first, (Long) second);
        Map sentPackets2 = new ConcurrentSkipListMap<Object, Object>(
                (Object o1, Object o2) -> compareKeys(keyComparator, o1, o2)
        );

        this.sentPackets = (ConcurrentSkipListMap) sentPackets2;
        this.ackTimestamp = new AtomicLong(-1L);
        this.ackElicitingCount = new AtomicInteger(0);
    }

    private static final int compareLongs(long first, long second) {
        return Intrinsics.compare(first, second);
    }

    private static final int compareKeys(Function2 comparator, Object o1, Object o2) {
        return ((Number) comparator.invoke(o1, o2)).intValue();
    }

    // Keeps the earliest pending timestamp.
    private static final long mergeTimestamp(long now, long oldTs) {
        if (oldTs == -1L) {
            return now;
        }
        return oldTs;
    }

    private static final int compareCounts(long first, long second) {
        return Intrinsics.compare(first, second);
    }

    private static final int compareElements(Function2 comparator, Object o1, Object o2) {
        return ((Number) comparator.invoke(o1, o2)).intValue();
    }

    public final void onAckReceived(Frame.AckFrame receivedAck) {
        Intrinsics.checkNotNullParameter(receivedAck, "receivedAck");

        // Ranges come as (start, end) pairs with end <= start; look for one of our
        // packets carrying an ack frame that the peer has acknowledged.
        long[] ranges = receivedAck.getAckRanges();
        // Only a positive key counts as a match, so -1 also serves as "none found".
        long ackedPacketNumber = -1;
        for (int i = 0; i < ranges.length; i += 2) {
            long start = ranges[i];
            long end = ranges[i + 1];

            if (end <= start) {
                // floorKey returns the highest sent packet number at or below start, and if that
                // number is also at or above end it lies in the range. Example: with keys {3,7,12}
                // and range (10,5), floorKey gives 7, and 7 >= 5, so packet 7 is acknowledged.
                Object key = sentPackets.floorKey(start);
                if (key != null && (Long) key >= end) {
                    ackedPacketNumber = (Long) key;
                }
            }

            if (ackedPacketNumber > 0) {
                break;
            }
        }

        if (ackedPacketNumber > 0) {
            // Only the numbers that ACK carried are removed, so numbers that arrived after it stay
            // pending for the next frame.
            Long[] toRemoved = (Long[]) sentPackets.get(ackedPacketNumber);
            if (toRemoved != null) {
                for (long packet : toRemoved) {
                    pendingPackets.remove(packet);
                }
            }

            // headMap is exclusive, so only records older than the matched one are dropped.
            // Removing entries while iterating is allowed because the skip-list views are weakly
            // consistent and throw no ConcurrentModificationException.
            Set keys = sentPackets.headMap(ackedPacketNumber).keySet();
            Intrinsics.checkNotNullExpressionValue(keys, "<get-keys>(...)");
            for (Number packet : (Set<Number>) keys) {
                long longValue = packet.longValue();
                sentPackets.remove(longValue);
            }
        }

    }

    public final void reset() {
        // Returns every field to its constructor state, including the -1 "no timer" marker.
        this.pendingPackets.clear();
        this.sentPackets.clear();
        this.ackElicitingCount.set(0);
        this.ackTimestamp.set(-1);
    }

    @SuppressWarnings("unchecked")
    public final Frame buildAckFrame(long packetNumber, Function1 acceptLength) {
        Intrinsics.checkNotNullParameter(acceptLength, "acceptLength");
        if (!this.pendingPackets.isEmpty()) {
            long start = this.ackTimestamp.get();
            // Delay is the milliseconds since the earliest waiting ack-eliciting packet, clamped
            // at 0, or 0 when no timer runs. It subtracts from System.currentTimeMillis, so the
            // now passed to onPacketReceived must come from that clock.
            int delay = start != -1 ? Math.max(
                    (int) (System.currentTimeMillis() - start), 0) : 0;
            // The set is sorted, so the array is ascending, as createAck expects. Numbers stay
            // pending after sending and are repeated in later ACKs until onAckReceived removes
            // them.
            Long[] toSend = (Long[]) this.pendingPackets.toArray(new Long[0]);
            Frame frame = FrameFactory.createAck(toSend, delay);
            // acceptLength sees the encoded bytes and answers with a Boolean saying whether the
            // frame may go out. Only on true is the frame recorded and the timer and count reset;
            // otherwise null is returned and nothing changes.
            Object frameLength = acceptLength.invoke(frame.getBytes());
            if ((Boolean) frameLength) {
                this.sentPackets.put(packetNumber, toSend);
                this.ackTimestamp.set(-1L);
                this.ackElicitingCount.set(0);
                return frame;
            }
        }
        return null;
    }

    public final boolean shouldSendAck(PacketSpace level) {
        Intrinsics.checkNotNullParameter(level, "level");
        long ts = this.ackTimestamp.get();
        if (ts == -1) {
            return false;
        }

        // Outside the App space, any waiting ack-eliciting packet triggers an ACK at once.
        if (level != PacketSpace.App) {
            return true;
        }
        // The App space waits for a second ack-eliciting packet or for more than 26 ms to pass.
        // With ts 1000, the time test turns true at 1027.
        return ackElicitingCount.get() >= 2 || System.currentTimeMillis() > ts + 26;
    }

    public final void onPacketReceived(PacketSpace level, boolean ackEliciting, long packetNumber,
            long now) {
        Intrinsics.checkNotNullParameter(level, "level");
        // Every packet number is recorded, but only ack-eliciting ones start the timer or raise
        // the count.
        this.pendingPackets.add(packetNumber);
        if (ackEliciting) {
            // mergeTimestamp keeps any existing timestamp, so the timer measures from the first
            // ack-eliciting packet since the last ACK.
            this.ackTimestamp.updateAndGet(oldTs -> mergeTimestamp(now, oldTs));
            if (level == PacketSpace.App) {
                this.ackElicitingCount.incrementAndGet();
            }
        }
    }
}
