/*
 * Tracks connection ids by sequence number on top of ConnectionIdPool. It starts with the initial
 * id as sequence 0 in use, and applies a retire-prior-to threshold both to ids already held and to
 * ids registered later.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class ConnectionIdSequence extends ConnectionIdPool {
    /**
     * Threshold from the last retireBelow call; it is 0 until then, so registerCid accepts every
     * non-negative number at first.
     */
    private volatile int retirePriorTo;

    public ConnectionIdSequence(Number initialCid) {
        super(new ConnectionId(0, initialCid, ConnectionIdState.IN_USE));
        Intrinsics.checkNotNullParameter(initialCid, "initialCid");
    }

    /**
     * Ids below the threshold are still stored, but as RETIRED, and the call returns false; the
     * sequence number is not checked for duplicates.
     */
    public final boolean registerCid(int sequenceNumber, Number cid, byte[] resetToken) {
        Intrinsics.checkNotNullParameter(cid, "cid");
        if (sequenceNumber >= this.retirePriorTo) {
            this.getConnectionIds().add(new ConnectionId(sequenceNumber, cid, ConnectionIdState.NEW));
            return true;
        } else {
            this.getConnectionIds().add(new ConnectionId(sequenceNumber, cid, ConnectionIdState.RETIRED));
            return false;
        }
    }

    // Retires all ids below the threshold and puts the first remaining one in use.
    public final List<Integer> retireBelow(int threshold) {
        this.retirePriorTo = threshold;
        List retireSequenceNumbers = new ArrayList();
        Iterator iterator = this.getConnectionIds().iterator();
        Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

        while (iterator.hasNext()) {
            ConnectionId connectionId = (ConnectionId) iterator.next();
            int sequenceNumber = connectionId.getSequenceNumber();
            // Already retired ids are skipped, so the returned list holds only numbers retired by
            // this call.
            if (sequenceNumber < threshold && connectionId.getState() != ConnectionIdState.RETIRED) {
                connectionId.setState(ConnectionIdState.RETIRED);
                retireSequenceNumbers.add(sequenceNumber);
            }
        }

        iterator = this.getConnectionIds().iterator();

        // Ids 0 (in use), 1 and 2 with threshold 2 return [0, 1] and put 2 in use. If every id is
        // retired, NoSuchElementException is thrown after the threshold and states have already
        // changed.
        while (iterator.hasNext()) {
            ConnectionId connectionId = (ConnectionId) iterator.next();
            if (connectionId.getState() != ConnectionIdState.RETIRED) {
                if (connectionId != null) {
                    connectionId.setState(ConnectionIdState.IN_USE);
                    return retireSequenceNumbers;
                }

                throw new IllegalStateException("Can't find connection id that is not retired");
            }
        }

        throw new NoSuchElementException("Collection contains no element matching the predicate.");
    }

}
