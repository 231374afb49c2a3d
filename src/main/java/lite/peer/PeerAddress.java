package lite.peer;

import java.util.Arrays;

/**
 * Where a peer is reached: its id, the bytes of its IPv4 or IPv6 address, and its port.
 */
public final class PeerAddress {
    private final PeerId peerId;
    private final byte[] addressBytes;
    private final int port;

    public PeerAddress(PeerId peerId, byte[] addressBytes, int port) {
        this.peerId = peerId;
        this.addressBytes = addressBytes;
        this.port = port;
    }

    public PeerId getPeerId() {
        return peerId;
    }

    public byte[] getAddressBytes() {
        return addressBytes;
    }

    public int getPort() {
        return port;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PeerAddress && peerId.equals(((PeerAddress) other).peerId)
                && Arrays.equals(addressBytes, ((PeerAddress) other).addressBytes) && port == ((PeerAddress) other).port;
    }

    @Override
    public int hashCode() {
        return (peerId.hashCode() * 31 + Arrays.hashCode(addressBytes)) * 31 + port;
    }

    @Override
    public String toString() {
        return "PeerAddress(" + peerId + ", " + Arrays.toString(addressBytes) + ", " + port + ")";
    }
}
