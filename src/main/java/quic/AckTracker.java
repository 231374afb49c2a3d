/*
 * Keeps sent packets keyed by packet number until an ACK frame covers them or loss detection drops
 * them, and reports each outcome to a RecoveryController. track adds packets. onAckFrame removes
 * acknowledged ones, raises the shared largestAcked and may feed an RTT sample. detectLost
 * combines that largestAcked with a time window from the controller's RTT values to pick lost
 * packets. Once close has run, the volatile closed flag makes track, onAckFrame and detectLost do
 * nothing.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongUnaryOperator;

public final class AckTracker {
    private final RecoveryController connectionFlow;
    /**
     * Maps packet number to PacketStatus; entries leave through acknowledgement, loss handling or
     * close.
     */
    private final Map packets;
    /**
     * Highest packet number any ACK frame has reported; starts at -1 and only grows, through
     * LargestAckedUpdater.
     */
    private final AtomicLong largestAcked;
    private volatile boolean closed;

    public AckTracker(RecoveryController connectionFlow) {
        Intrinsics.checkNotNullParameter(connectionFlow, "connectionFlow");
        this.connectionFlow = connectionFlow;
        this.packets = new ConcurrentHashMap();
        this.largestAcked = new AtomicLong(-1L);
    }

    /**
     * Ack-eliciting lost packets go to onPacketDelivered. Each frame of the listed types is then
     * passed with the packet's space to onFrameReceived or onFrameSent, other frame types are
     * ignored, and the packet leaves the map last.
     */
    private final void handleLost(PacketStatus packetStatus) {
        if (PacketUtils.isAckEliciting(packetStatus.getPacket())) {
            this.connectionFlow.onPacketDelivered(packetStatus);
        }

        Iterator iterator = packetStatus.getPacket().getFrames().iterator();

        while (true) {
            while (iterator.hasNext()) {
                Frame frame = (Frame) iterator.next();
                switch(frame.getType()) {
                    case MaxStreamsFrame:
                    case MaxStreamDataFrame:
                    case StopSendingFrame:
                    case ResetStreamFrame:
                    case RetireConnectionIdFrame:
                    case StreamFrame:
                    case MaxDataFrame:
                    case HandshakeDoneFrame:
                        this.connectionFlow.onFrameReceived(packetStatus.getPacket().getPacketSpace(), frame);
                        break;
                    case CryptoFrame:
                    case NewConnectionIdFrame:
                    case DataBlockedFrame:
                    case StreamDataBlockedFrame:
                        this.connectionFlow.onFrameSent(packetStatus.getPacket().getPacketSpace(), frame);
                        break;
                    default:
                        break;
                }
            }

            this.packets.remove(packetStatus.getPacket().getPacketNumber());
            return;
        }
    }

    /**
     * Count rule: with largestAcked 10, packets numbered 7 and below qualify; while largestAcked
     * is still -1 the bound is -4.
     */
    private final boolean isPacketThresholdLost(PacketStatus packetStatus) {
        return packetStatus.getPacket().getPacketNumber() <= this.largestAcked.get() - (long)3;
    }

    /**
     * Time rule: the packet is not above the largest acknowledged number and was sent before
     * lostSendTime.
     */
    private final boolean isTimeThresholdLost(PacketStatus packetStatus, long lostSendTime) {
        return packetStatus.getPacket().getPacketNumber() <= this.largestAcked.get() && packetStatus.getSentTime() < lostSendTime;
    }

    public final void detectLost() {
        if (!this.closed) {
            // The window is 9/8 of the larger RTT, truncated to int; smoothed 80 and latest 96
            // give 96 * 1.125 = 108, so packets sent more than 108 ms ago can count.
            int delay = (int)((float)Integer.max(this.connectionFlow.getSmoothedRtt(), this.connectionFlow.getLatestRtt()) * 1.125F);
            long lostSendTime = System.currentTimeMillis() - (long)delay;
            Iterator iterator = this.packets.values().iterator();

            while (true) {
                PacketStatus packetStatus;
                // Skips packets that meet neither rule, and packets already resolved; every other
                // packet is handled as lost.
                do {
                    do {
                        if (!iterator.hasNext()) {
                            return;
                        }

                        packetStatus = (PacketStatus) iterator.next();
                    } while(!this.isPacketThresholdLost(packetStatus) && !this.isTimeThresholdLost(packetStatus, lostSendTime));
                } while(packetStatus.getPacket().isResolved());

                // handleLost removes the entry while this iterator is open; ConcurrentHashMap
                // iterators are weakly consistent, so this does not throw.
                this.handleLost(packetStatus);
            }
        }
    }


    /**
     * A packet reusing a number replaces the earlier status.
     */
    public final void track(PacketStatus packetStatus) {
        Intrinsics.checkNotNullParameter(packetStatus, "packetStatus");
        if (!this.closed) {
            this.packets.put(packetStatus.getPacket().getPacketNumber(), packetStatus);
        }
    }

    public final void onAckFrame(Frame.AckFrame ackFrame, long ackTime) {
        Intrinsics.checkNotNullParameter(ackFrame, "ackFrame");
        if (!this.closed) {
            // Raised even when no tracked packet falls in the ranges; taking the max keeps it from
            // dropping on a frame with a smaller largest value.
            this.largestAcked.updateAndGet(new LargestAckedUpdater(ackFrame));
            long[] ackRanges = ackFrame.getAckRanges();
            PacketStatus largestAckedStatus = null;
            long lowestTracked = Long.MAX_VALUE;
            long highestTracked = Long.MIN_VALUE;
            // With an empty map the bounds stay MAX_VALUE and MIN_VALUE, so no range passes the
            // stopAck <= startAck check below.
            for (Object key : this.packets.keySet()) {
                long trackedNumber = (Long) key;
                lowestTracked = Math.min(lowestTracked, trackedNumber);
                highestTracked = Math.max(highestTracked, trackedNumber);
            }
            int i = 0;

            // Ranges come as pairs of (start, stop) with stop <= start.
            // Each range is limited to the packet numbers that are tracked.
            for(int count = ackRanges.length; i < count; i += 2) {
                // A range (20, 5) with tracked numbers 8 to 15 walks 15 down to 8 instead of 20
                // down to 5.
                long startAck = Math.min(ackRanges[i], highestTracked);
                long stopAck = Math.max(ackRanges[i + 1], lowestTracked);
                if (stopAck <= startAck) {
                    for(long packetNum = startAck; packetNum >= stopAck; --packetNum) {
                        PacketStatus found = (PacketStatus)this.packets.get(packetNum);
                        if (found != null) {
                            PacketStatus status = found;
                            this.packets.remove(packetNum);
                            if (PacketUtils.isAckEliciting(status.getPacket())) {
                                this.connectionFlow.onPacketAcknowledged(status);
                            }

                            // Keeps the first match, the highest number found in the earliest
                            // range that has one, as the RTT candidate.
                            if (largestAckedStatus == null) {
                                largestAckedStatus = status;
                            }
                        }
                    }
                }
            }

            // An RTT sample is taken only when that candidate is exactly the frame's largest
            // acknowledged number and is ack-eliciting.
            if (largestAckedStatus != null && largestAckedStatus.getPacket().getPacketNumber() == ackFrame.getLargestAcked() && PacketUtils.isAckEliciting(largestAckedStatus.getPacket())) {
                this.connectionFlow.updateRtt(ackTime, largestAckedStatus.getSentTime(), ackFrame.getAckDelay());
            }

        }
    }

    /**
     * Sets closed first so the other public methods stop using the map, then returns each
     * remaining packet's bytes in flight to the controller before clearing.
     */
    public final void close() {
        this.closed = true;
        Iterator iterator = this.packets.values().iterator();

        while(iterator.hasNext()) {
            PacketStatus packetStatus = (PacketStatus)iterator.next();
            this.connectionFlow.removeBytesInFlight(packetStatus);
        }

        this.packets.clear();
    }

    /**
     * Update function for updateAndGet; it must stay free of side effects, because updateAndGet
     * may apply it more than once under contention.
     */
    private static final class LargestAckedUpdater implements LongUnaryOperator {
        private final Frame.AckFrame ackFrame;

        public LargestAckedUpdater(Frame.AckFrame ackFrame) {
            Intrinsics.checkNotNullParameter(ackFrame, "ackFrame");
            this.ackFrame = ackFrame;
        }

        @Override
        public long applyAsLong(long x) {
            return Math.max(x, this.ackFrame.getLargestAcked());
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof LargestAckedUpdater)) {
                return false;
            } else {
                LargestAckedUpdater that = (LargestAckedUpdater)other;
                return Intrinsics.areEqual(this.ackFrame, that.ackFrame);
            }
        }

        @Override
        public int hashCode() {
            return this.ackFrame.hashCode();
        }

        @Override
        public String toString() {
            return "LargestAckedUpdater(ackFrame=" + this.ackFrame + ")";
        }
    }
}
