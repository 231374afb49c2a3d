package quic;

/**
 * What every connection has: the largest datagram it sends and its QUIC version.
 */
public abstract class ConnectionBase {
    private final int maxDatagramSize;
    /**
     * Volatile so that a version set on one thread is seen by readers on other threads; it reads 0
     * until setVersion is first called.
     */
    private volatile int version;

    protected ConnectionBase(int maxDatagramSize) {
        this.maxDatagramSize = maxDatagramSize;
    }

    public final int getMaxDatagramSize() {
        return maxDatagramSize;
    }

    public final int getVersion() {
        return version;
    }

    protected final void setVersion(int version) {
        this.version = version;
    }

    /** Drops the keys and crypto state of the Initial and Handshake levels. */
    protected abstract void discardHandshakeState();
}
