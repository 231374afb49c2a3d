/*
 * Tracks a set of connection ids and answers lookups over it: by sequence number, the first active
 * id, how many are active, and the highest sequence number seen. The set is seeded in the
 * constructor, so it starts with one entry. Retiring an id only changes its state and leaves it in
 * the set, so lookups still find it.
 */
package quic

import java.util.concurrent.ConcurrentSkipListSet

internal abstract class ConnectionIdPool(init: ConnectionId) {
    /**
     * Ordering and first() come from ConnectionId's own comparison, because a
     * ConcurrentSkipListSet sorts its elements; iteration is weakly consistent while other threads
     * add entries.
     */
    val connectionIds = ConcurrentSkipListSet<ConnectionId>()

    init {
        connectionIds.add(init)
    }

    fun findById(id: Int): ConnectionId? {
        for (connectionId in connectionIds) {
            if (connectionId.sequenceNumber == id) {
                return connectionId
            }
        }
        return null
    }

    /**
     * Returns the cid of the first active entry in set order and throws IllegalStateException when
     * none is active.
     */
    val activeConnectionId: Number
        get() {
            for (connectionId in connectionIds) {
                if (connectionId.state.isActive()) {
                    return connectionId.cid
                }
            }
            throw IllegalStateException("no active connection id")
        }

    fun countActive(): Int {
        var res = 0
        for (connectionId in connectionIds) {
            if (connectionId.state.isActive()) {
                res++
            }
        }
        return res
    }

    fun getFirstConnectionId(): Number {
        // first() throws NoSuchElementException when the set is empty.
        return connectionIds.first().cid
    }

    fun setFirstConnectionId(cid: Number) {
        connectionIds.first().cid = cid
    }

    val maxSequenceNumber: Int
        get() {
            // Starting from 0 makes an empty set, or one whose numbers are all negative, report 0.
            var max = 0
            for (connectionId in connectionIds) {
                if (connectionId.sequenceNumber > max) {
                    max = connectionId.sequenceNumber
                }
            }
            return max
        }

    fun retireConnectionId(id: Int): Int? {
        val found = findById(id)
        // Only an active id is retired; an unknown or already retired sequence number yields null.
        if (found != null && found.state.isActive()) {
            // The state changes before the type check, so a non-Int cid is left retired when
            // require throws IllegalArgumentException.
            found.state = ConnectionIdState.RETIRED
            require(found.cid is Int) { "Invalid number" }
            return found.cid as Int
        }
        return null
    }

}
