/*
 * Tracks loss recovery, RTT estimation and congestion control for a QUIC connection across the
 * Initial, Handshake and App packet spaces. Each space has its own sent-packet store, loss
 * detector, ack range tracker, AckTracker, crypto sender and discard flag, held in arrays indexed
 * by the space's ordinal. Sent packets enter through onPacketSent and are added to bytes in
 * flight, and acks enter through onAckReceived. Packets reported through onPacketAcknowledged grow
 * the shared congestion window, and those reported through onPacketDelivered halve it. updateRtt
 * feeds the smoothed RTT and variance that getPtoDuration combines when flushAcks probes each
 * space.
 */
package quic;

import lite.peer.VarintUtil;

import tls.TlsEngine;

import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntUnaryOperator;
import java.util.function.LongUnaryOperator;

public abstract class RecoveryController extends ConnectionBase {
    /**
     * Each of these arrays has three slots indexed by PacketSpace ordinal; the constructor fills
     * all of them except the crypto senders.
     */
    private final SentPacketSpace[] sentPacketSpaces;
    private final  LossDetector[] lossDetectors ;
    private final  AckRangeTracker[] ackTrackers ;
    private final AtomicBoolean[] levelDiscarded  ;
    private final CryptoSender[] cryptoSenders;
    private final  AckTracker[] lossRecoveries ;

    /**
     * Only addBytesAcked changes this total.
     */
    private final  AtomicLong totalBytesAcked = new AtomicLong(0);
    private final int initialRtt;

    /**
     * -1 means no RTT sample yet, and the getters then fall back to values derived from
     * initialRtt.
     */
    private final  AtomicInteger rttVariance = new AtomicInteger(-1) ;
    private final  AtomicInteger smoothedRtt = new AtomicInteger(-1) ;
    /**
     * Starts at Integer.MAX_VALUE, so the first sample in updateRtt always becomes the minimum.
     */
    private final  AtomicInteger minRtt = new AtomicInteger( Integer.MAX_VALUE);
    private final  AtomicInteger latestRtt = new AtomicInteger(0);

    private final AtomicLong bytesInFlight = new AtomicLong(0);
    /**
     * Window in bytes. It changes only through the atomic updaters below, and halving never takes
     * it under 2400.
     */
    private final  AtomicLong congestionWindow = new AtomicLong(12000) ;
    private final MinimumWindowHalver windowReducer ;

    /**
     * Caps the ack delay reported to updateRtt and is added into the PTO.
     */
    private volatile int maxAckDelay = 26;
    /**
     * Milliseconds of the last halving; it starts at 0, so every packet sent before the first
     * halving counts as sent after it.
     */
    private volatile long lastCongestionTime;

    /**
     * Long.MAX_VALUE keeps growth in slow start until the first halving sets a real threshold.
     */
    private volatile long slowStartThreshold = Long.MAX_VALUE;

    private volatile long maxDataUni;
    private volatile long maxDataBidi;
    private volatile long maxDataOther;

    private volatile long maxData;


    protected RecoveryController(int smallestMaximumDatagramSize, int initialRtt) {
        super(smallestMaximumDatagramSize);
        this.initialRtt = initialRtt ;
        this.sentPacketSpaces = new SentPacketSpace[3];
        this.lossDetectors = new LossDetector[3];
        this.ackTrackers = new AckRangeTracker[3] ;
        this. levelDiscarded  = new AtomicBoolean[3];
        this.cryptoSenders = new CryptoSender[3] ;
        this.windowReducer = new MinimumWindowHalver();
        this.lossRecoveries = new AckTracker[3];

        for (PacketSpace packetSpace : PacketSpace.getValueArray()) {
            sentPacketSpaces[packetSpace.ordinal()] = new SentPacketSpace();
        }

        for (PacketSpace packetSpace : PacketSpace.getValueArray()) {
            ackTrackers[packetSpace.ordinal()] = new AckRangeTracker() ;
        }

        levelDiscarded[PacketSpace.Initial.ordinal()] = new AtomicBoolean(false)  ;
        levelDiscarded[PacketSpace.Handshake.ordinal()] =new AtomicBoolean(false)  ;
        levelDiscarded[PacketSpace.App.ordinal()] =new AtomicBoolean(false)  ;

        // Runs after the sent-packet stores and ack trackers exist, because each loss detector
        // takes both through the getters.
        for (PacketSpace packetSpace : PacketSpace.getValueArray()  ) {
            lossDetectors[packetSpace.ordinal()] = new LossDetector(
                    smallestMaximumDatagramSize ,
                    packetSpace,
                    getSentPacketSpace(packetSpace),
                    getAckTracker(packetSpace) ) ;
        }

        for (PacketSpace packetSpace : PacketSpace.getValueArray()  ) {
                  lossRecoveries[packetSpace.ordinal()] = new AckTracker(this) ;
        }



    }

    /**
     * With no sample yet the variance is a quarter of initialRtt, e.g. 25 for 100.
     */
    private int getRttVariance(){
        var v = rttVariance.get();
        return   ( v == -1)  ? initialRtt / 4   : v;
    }

    public final int getPtoDuration() {
        // With no samples yet and initialRtt 100: 100 + 25 * 4 + 26 = 226.
        return  getSmoothedRtt() +( getRttVariance() * 4 ) + this.maxAckDelay;
    }

    public final int getSmoothedRtt(){
        var v = smoothedRtt.get();  // read once
        return   ( v == -1)  ? initialRtt   : v;
    }



    public final void setMaxLimits( long  maxData, long  maxDataUni, long  maxDataBidi, long  maxDataOther ) {
                this.maxDataUni = maxDataUni ;
                this.maxDataBidi = maxDataBidi ;
                this.maxDataOther = maxDataOther ;
                this.maxData =maxData ;
    }


    /**
     * Must run before getCryptoSender or onHandshakeDone is used, since the constructor leaves
     * every crypto sender slot null and onHandshakeDone calls finish on each one.
     */
    protected final void initCryptoSenders(TlsEngine tlsEngine) {
        for (PacketSpace packetSpace : PacketSpace.getValueArray()) {
            this.cryptoSenders[packetSpace.ordinal()] =
                    new CryptoSender(getMaxDatagramSize() , packetSpace, tlsEngine, getSentPacketSpace(packetSpace));
        }
    }



    public final void onFrameReceived(PacketSpace level, Frame frame) {
                   getSentPacketSpace(level).addFrame(frame);
    }

    public final boolean isLevelDiscarded(PacketSpace level){
        return this.levelDiscarded[level.ordinal()].get() ;
    }


    /**
     * For each space, the AckTracker first runs detectLost. The loss detector is then probed with
     * the current time and the PTO, and a returned packet status has its size removed from bytes
     * in flight.
     */
    public final void flushAcks() {
        for (PacketSpace packetSpace : PacketSpace.getValueArray()) {
             AckTracker r = this.lossRecoveries[packetSpace.ordinal() ];
              r.detectLost();
              PacketStatus probed = getLossDetector(packetSpace).probe(System.currentTimeMillis(), getPtoDuration());
              if (probed != null) {
                  removeBytesInFlight(probed);
              }
        }
        
    }

    public final long getMaxData() {
        return this.maxData;
    }

    public final void setMaxData(long  maxData  ) {
        this.maxData  = maxData  ;
    }

    public final long getBytesAcked()  {
        return this.totalBytesAcked.get() ;
    }

    public final  LossDetector getLossDetector(PacketSpace level) {
          return this.lossDetectors[level.ordinal()];
    }


    /**
     * Other packets leave all recovery state untouched. Bytes in flight grow before the loss
     * detector and AckTracker of the space see the packet.
     */
    public final void onPacketSent(Packet packet, long sentTime, int packetSize) {
        if (PacketUtils.isTrackable(packet)) {
            PacketStatus p = new PacketStatus(packet, sentTime, packetSize);
            this.addBytesInFlight(p);
            getLossDetector(packet.getPacketSpace()).packetSent(p);
               AckTracker r = this.lossRecoveries[packet.getPacketSpace().ordinal() ];
            r.track(p);
        }
    }

    /**
     * One ack frame goes to three consumers of the same space in order: the ack range tracker,
     * then the loss detector through its ack ranges, then the AckTracker together with the receive
     * time.
     */
    public final void onAckReceived(Frame.AckFrame ackFrame, PacketSpace level, long receiveTime)   {
        AckRangeTracker ackTracker = this.getAckTracker(level);

        ackTracker.onAckReceived(ackFrame) ;
        getLossDetector(level).packetsAcked(ackFrame.getAckRanges());
               AckTracker r = this.lossRecoveries[level.ordinal() ];

                    r.onAckFrame(ackFrame, receiveTime) ;
    }


    /**
     * The window grows only while bytes in flight left less than a datagram of it free (i.e. the
     * sender was window-limited, as frames go out whole), and only for packets sent after the last
     * congestion event.
     */
    public final void onPacketAcknowledged(PacketStatus acknowlegdedPacket)  {
        // Bytes in flight are read before the subtraction, so the packet just acked still counts.
        long inFlight = this.bytesInFlight.getAndUpdate( new BytesInFlightDiscard(acknowlegdedPacket.getSize())) ;

        // With 1200-byte datagrams and a 12000 window, 11000 in flight gives 12200 > 12000, so the
        // window may grow; 10000 gives 11200, so it stays.
        if (inFlight + getMaxDatagramSize() > this.congestionWindow.get()) {
            if (acknowlegdedPacket.getSentTime() > this.lastCongestionTime) {
                this.congestionWindow.updateAndGet( new IncreaseCongestionWindowUpdater(acknowlegdedPacket, this.slowStartThreshold)) ;
            }
        }
    }

    /**
     * Takes the packet out of flight. The window is halved only for a packet sent after the last
     * congestion event; earlier packets leave it alone.
     */
    public final void onPacketDelivered(PacketStatus packetStatus) {
        this.removeBytesInFlight(packetStatus);
        // halve the window once per congestion period
        if (packetStatus.getSentTime() > this.lastCongestionTime) {
            // Moving the congestion time to now stops further halving and growth from packets
            // already sent. The halved window also becomes the threshold, so later growth uses
            // congestion avoidance.
            this.lastCongestionTime =System.currentTimeMillis() ;
            this.slowStartThreshold = this.congestionWindow.updateAndGet( windowReducer) ;
        }
    }

    public final long getRemainingCongestionWindow()  {
        // Clamped at 0 because a halving can leave bytes in flight above the window.
        return Math.max(this.congestionWindow.get() - this.bytesInFlight.get(), 0);
    }

    public final  SentPacketSpace getSentPacketSpace(PacketSpace packetSpace) {
        return this.sentPacketSpaces[packetSpace.ordinal()];
    }

    protected final void setMaxAckDelay(int  maxAckDelay) {
        this.maxAckDelay = maxAckDelay;
    }


    public final  AckRangeTracker getAckTracker(PacketSpace  level){
        return this.ackTrackers[level.ordinal()] ;
        }

    public final  void addBytesAcked(long  amount){
        this.totalBytesAcked.getAndAdd(amount);

        }


    public final void onFrameSent(PacketSpace level, Frame frame)  {
        this.getSentPacketSpace(level).addFrame(frame);
    }




    /**
     * Times are milliseconds. Example: sent 900, received 1000, ackDelay 30 with maxAckDelay 26.
     * The delay is capped to 26 and the sample is 100. With minRtt 60, 100 >= 86, so 74 is stored.
     */
    public final void updateRtt(long received, long sent, int ackDelay)   {
        // A reply timed before its send is logged and dropped, and every RTT value stays
        // unchanged.
        if (received <  sent) {
            VarintUtil.debug("Receiving negative rtt estimate: sent=" +sent +", received=" +received ) ;
            return;
        }

        if (ackDelay > this.maxAckDelay) {
            ackDelay = this.maxAckDelay;
        }

        int rttEstimate =(int) (received - sent) ;
        if (rttEstimate < this.minRtt.get() ) {
            this.minRtt.set(rttEstimate);
        }

        // only subtract the ack delay when the sample stays at or above the minimum
        if (rttEstimate >= this.minRtt.get()  + ackDelay) {
            rttEstimate -= ackDelay;

        }

        this.latestRtt.set(rttEstimate);

        // The first sample sets smoothed RTT to itself and variance to half of it, so 74 gives 74
        // and 37.
        if (this.smoothedRtt.get() == -1) {
            this.smoothedRtt.set(rttEstimate);
            this.rttVariance.set(rttEstimate / 2);
        } else {
            // The disparity is taken against the old smoothed RTT, so variance is updated first.
            // From 74 and 37 with sample 90: variance (111 + 16 + 2) / 4 = 32, smoothed (518 + 90
            // + 4) / 8 = 76.
            int disparity = Math.abs(this.smoothedRtt.get()  -rttEstimate) ;
            this.rttVariance.updateAndGet( new RttVarUpdater(disparity )) ;
            this.smoothedRtt.updateAndGet( new SmoothedRttUpdater(rttEstimate)) ;
        }
    }

    /**
     * Discards the Initial and Handshake spaces before finishing the crypto senders; App stays in
     * use.
     */
    public void onHandshakeDone(){
        for (PacketSpace packetSpace : PacketSpace.getValueArray()) {
            if (packetSpace != PacketSpace.App) {
                this.discardLevel(packetSpace);
            }
        }

        this.discardHandshakeState() ;

        // Runs over all three spaces, App included.
        for (PacketSpace packetSpace : PacketSpace.getValueArray()) {
            this.cryptoSenders[packetSpace.ordinal()].finish();
        }
    }

    /**
     * Closes every AckTracker but keeps the discard flags, ack range trackers and bytes in flight
     * as they are.
     */
    public final void clearSentPackets()  {
        for (SentPacketSpace sps : this.sentPacketSpaces) {
                        sps.clear() ;
        }
            resetRecovery() ;
    }

    public final long getStreamLimit(QuicStream stream) {
        // The checks run in this order, so a locally opened bidirectional stream gets maxDataOther
        // before the general bidirectional test. A stream matching none of the three throws
        // IllegalStateException.
        if (stream.isLocalBidirectional())  {
            return this.maxDataOther ;
        }else if (stream.isBidirectional()) {
            return this.maxDataBidi ;
        } else  if (stream.isUnidirectional()) {
            return this.maxDataUni ;
        } else {
            throw new IllegalStateException();
        }
    }


    /**
     * The loss detector and crypto sender of the space are left as they are.
     */
    public final void discardLevel(PacketSpace  level) {
         AtomicBoolean b = this.levelDiscarded[level.ordinal()] ;
         b  .set(true);
          SentPacketSpace sps = this.sentPacketSpaces[level.ordinal()];
                sps.
                        clear();

            AckTracker r = this.lossRecoveries[level.ordinal() ];
                   r.close();
            
        getAckTracker(level).reset();

    }


    private void resetRecovery(){
        for (var r : lossRecoveries ){
            r.close();
        }
    }

    private final void addBytesInFlight(PacketStatus packetStatus) {
        this.bytesInFlight.addAndGet(packetStatus.getSize())   ;

        }


    public final void removeBytesInFlight(PacketStatus packetStatus) {
        this.bytesInFlight.updateAndGet( new BytesInFlightDiscard(packetStatus.getSize())  ) ;

        }

    public final  CryptoSender getCryptoSender(PacketSpace level)  {
        return this.cryptoSenders[level.ordinal()];
    }

    public final long getMaxDataBidi()  {
        return this.maxDataBidi;
    }

    public final int getLatestRtt()   {
        return this.latestRtt.get() ;
    }

    private  static final class MinimumWindowHalver implements LongUnaryOperator {
        public MinimumWindowHalver() {
        }

        /**
         * Halves the window with a floor of 2400: 12000 becomes 6000, and 4000 becomes 2400.
         */
        public long applyAsLong(long a) {
            long halved = a / (long) 2  ;
            return halved >= (long) 2400 ? halved : (long) 2400  ;
        }


    }


    private static final class BytesInFlightDiscard implements LongUnaryOperator {
        private final long discard;
        public BytesInFlightDiscard(long discard){
            this.discard = discard ;
        }

        @Override
        public long applyAsLong(long operand) {
            // Removing more than is counted leaves 0 rather than a negative count.
            return  Math.max(operand - discard, 0) ;
        }

        @Override
        public boolean equals(Object that) {
            if(this == that){
                return true ;
            }
            if(! (that instanceof BytesInFlightDiscard)){
                return false ;
            }
            BytesInFlightDiscard cast = (BytesInFlightDiscard) that ;
            return discard == cast.discard ;
        }

        @Override
        public int hashCode() {
            return Long.hashCode( discard) ;
        }

        @Override
        public String toString() {
            return "BytesInFlightDiscard(discard=" + discard + ")" ;
        }
    }

    private static final class RttVarUpdater implements IntUnaryOperator {
        private final int currentRttVar;
        public RttVarUpdater(int currentRttVar ){
            this.currentRttVar = currentRttVar;
        }

        public int applyAsInt(int oldValue) {
            // Three quarters of the old variance plus a quarter of the disparity, with the added 2
            // rounding to nearest instead of down.
            return (int) ((oldValue * (int) 3 + this.currentRttVar + (int) 2) / (int) 4)  ;
        }

        @Override
        public  boolean equals(Object that ){
            if(this == that){
                    return true ;
            }
            if( !(that instanceof RttVarUpdater)){
                return false;
            }
            RttVarUpdater cast = (RttVarUpdater) that ;

            return this.currentRttVar == cast.currentRttVar ;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode( currentRttVar) ;
        }

        @Override
        public String toString() {
            return "RttVarUpdater(currentRttVar=" +this.currentRttVar +")" ;
        }

    }


    private static final class SmoothedRttUpdater implements IntUnaryOperator {
        private final int rttSample;

        public SmoothedRttUpdater( int rrtEstimate) {
            rttSample = rrtEstimate;
        }

        public int applyAsInt(int oldValue) {
            // Seven eighths of the old value plus one eighth of the sample, with the added 4
            // rounding to nearest.
            return  (int) ((oldValue * (int) 7 + this.rttSample + (int) 4) / (int) 8) ;
         }

        @Override
        public  boolean equals(Object that ) {
            if (this == that) {
                return true  ;
            }
            if( !(that instanceof SmoothedRttUpdater) ) {
                return false;
            }
            SmoothedRttUpdater cast = (SmoothedRttUpdater) that ;
            return rttSample == cast.rttSample ;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode( rttSample) ;
        }

        @Override
        public String toString() {
            return "SmoothedRttUpdater(rrtSample=" + rttSample + ")" ;
        }

    }


    private static final class IncreaseCongestionWindowUpdater implements LongUnaryOperator {

        private final PacketStatus packetStatus;
        private final long slowStartThreshold;

        public IncreaseCongestionWindowUpdater(PacketStatus packetStatus, long slowStartThreshold ) {
            this.packetStatus = packetStatus;
            this.slowStartThreshold = slowStartThreshold ;
         }

        /**
         * Below the threshold the window grows by the packet size, so 12000 plus 1200 gives 13200.
         * At or above it the window grows by size * 1200 / window, so a 1200-byte packet at 12000
         * adds 120.
         */
        public long applyAsLong(long oldValue) {
                long delta = oldValue < slowStartThreshold
                        ? (long) packetStatus.getSize()   /* slow start */
                        :   (packetStatus.getSize() * (long) 1200 ) / oldValue    ;  /* congestion avoidance */
                return oldValue +delta ;
        }
        
        @Override
        public  boolean  equals( Object that ) {
            if( this == that   ) {
                return true ;
            }
            if( !(that instanceof  IncreaseCongestionWindowUpdater)) {
                    return false  ;
            }
             IncreaseCongestionWindowUpdater cast =  (IncreaseCongestionWindowUpdater) that ;
            if( !Intrinsics.areEqual(packetStatus,cast.packetStatus)) {
                return false ;
            }
            return this.slowStartThreshold == cast.slowStartThreshold ;
         }


        @Override
        public int hashCode() {
            int r =  packetStatus.hashCode()  ;
                r =   r *  (int) 31   +Long.hashCode( slowStartThreshold ) ;
              return r ;
        }

        @Override
        public String toString() {
          return "IncreaseCongestionWindowUpdater(packetStatus=" +packetStatus +", slowStartThreshold=" +slowStartThreshold +")"  ;
        }

    }
}
