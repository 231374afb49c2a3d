/*
 * Issues this endpoint's connection ids and tracks their state. Each id is a random 4-byte token
 * with a sequence number one above the pool's current maximum. The pool starts with id 0 already
 * IN_USE. Issued ids start NEW, and retireConnectionId moves them to IN_USE and then USED.
 */
package quic;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LocalConnectionIdPool extends ConnectionIdPool {

    public LocalConnectionIdPool() {
        super(new ConnectionId(0, LongCodec.INSTANCE.randomToken(4), ConnectionIdState.IN_USE));
    }

    public final ConnectionId issueConnectionId() {
        ConnectionId cid = new ConnectionId(getMaxSequenceNumber()
                + 1, LongCodec.INSTANCE.randomToken(4), ConnectionIdState.NEW);
        getConnectionIds().add(cid);
        return cid;
    }

    // Marks the current id as used and the given one as in use; returns whether the given one was still new.
    public final boolean retireConnectionId(Number usedCid) {
        Intrinsics.checkNotNullParameter(usedCid, "usedCid");

        // Naming the id that getFirstConnectionId already matches changes nothing and returns
        // false.
        if (Intrinsics.areEqual(getFirstConnectionId(), usedCid)) {
            return false;
        }
        Iterable connectionIds = getConnectionIds();
        Collection current = new ArrayList();
        for (Object element : connectionIds) {
            // Every entry whose sequence number equals getFirstConnectionId is marked USED,
            // including duplicates.
            if (Intrinsics.areEqual(((ConnectionId) element).getSequenceNumber(),
                    getFirstConnectionId())) {
                current.add(element);
            }
        }
        for (Object element : (List) current) {
            ConnectionId connectionId = (ConnectionId) element;
            connectionId.setState(ConnectionIdState.USED);
        }

        Iterable allConnectionIds = getConnectionIds();
        Collection used = new ArrayList();
        for (Object element : allConnectionIds) {
            if (Intrinsics.areEqual(((ConnectionId) element).getSequenceNumber(),
                    usedCid)) {
                used.add(element);
            }
        }
        List<ConnectionId> toDisable = (List<ConnectionId>) used;

        // This is computed before the loop below sets IN_USE; if checked afterwards it could never
        // find NEW.
        boolean retire = !toDisable.isEmpty() && toDisable.stream().anyMatch(connectionId -> connectionId.getState() == ConnectionIdState.NEW);

        for (ConnectionId connectionId : toDisable) {
            connectionId.setState(ConnectionIdState.IN_USE);
        }

        return retire;
    }
}
