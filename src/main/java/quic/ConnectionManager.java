/*
 * Keeps the set of client connections and prunes the ones no longer connected when active
 * connections are requested. It dispatches OUTGOING_RESERVE_EVENT whenever a removed connection
 * had completed its handshake.
 */
package quic;

import event.EventSink;

import kotlin.jvm.internal.Intrinsics;

import lite.peer.PeerEvent;
import lite.peer.VarintUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionManager {
    /**
     * A concurrent key set, so removal while iterating in getActiveConnections and concurrent add
     * or remove calls are allowed.
     */
    private final Set connections;
    private final EventSink events;

    public ConnectionManager(EventSink events) {
        Intrinsics.checkNotNullParameter(events, "events");
        this.events = events;
        Set set = ConcurrentHashMap.newKeySet();
        Intrinsics.checkNotNullExpressionValue(set, "newKeySet(...)");
        this.connections = set;
    }

    // Returns the connected ones and drops the others from the set.
    public final Set getActiveConnections() {
        // A separate HashSet snapshot; later changes to the managed set do not show in it.
        Set result = new HashSet();
        Iterator iterator = this.connections.iterator();
        while (iterator.hasNext()) {
            QuicClientConnection connection = (QuicClientConnection) iterator.next();
            if (connection.isConnected()) {
                result.add(connection);
            } else {
                this.removeConnection(connection);
            }
        }
        return result;
    }

    public final void addConnection(QuicClientConnection connection) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        this.connections.add(connection);
    }

    public final void removeConnection(QuicClientConnection connection) {
        Intrinsics.checkNotNullParameter(connection, "connection");
        this.connections.remove(connection);
        if (connection.isHandshakeComplete()) {
            this.events.dispatch(PeerEvent.OUTGOING_RESERVE_EVENT);
        }

    }

    /**
     * Calls closeNoError on each connection, then empties the set. A throwable from any close is
     * logged and swallowed, which leaves the later connections open and the set uncleared.
     */
    public final void closeAll() {
        try {
            Iterator iterator = this.connections.iterator();
            while (iterator.hasNext()) {
                QuicClientConnection connection = (QuicClientConnection) iterator.next();
                connection.closeNoError();
            }

            this.connections.clear();
        } catch (Throwable t) {
            VarintUtil.error(t);
        }

    }
}
