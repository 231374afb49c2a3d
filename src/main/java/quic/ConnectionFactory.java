/*
 * Opens outgoing QUIC client connections for a host. connect turns a peer address's raw bytes into
 * an InetAddress. createConnection then builds a client connection on a new datagram socket, using
 * the host's TLS certificate, its protocol list for incoming streams and its connection handler,
 * and calls connect on it before returning it. One shared instance and one shared trust manager
 * serve every connection.
 */
package quic;

import lite.host.Host;

import lite.peer.PeerAddress;
import lite.peer.PeerId;
import lite.peer.PeerUtils;
import lite.peer.TlsCertificate;
import lite.peer.VarintUtil;

import tls.CipherSuite;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.X509TrustManager;

public final class ConnectionFactory {
    private final static X509TrustManager trustManager = new LibP2pTrustManager() ;

    public final static ConnectionFactory instance = new ConnectionFactory();

    private ConnectionFactory() {
    }

 private QuicConnection createConnection(   Host host,
                                          PeerId remotePeerId,
                                          InetAddress address,
                                          int port) throws InterruptedException, SocketException, TimeoutException {

        // Peers at non-public addresses get a timeout of 100 instead of 500, passed unchanged to
        // the client connection.
        int timeout = PeerUtils.isNonPublicAddress(address) ? 100 : 500;


        TlsCertificate tlsCertificate = host.getTlsCertificate();
        // One responder, built from the host's protocol list, wraps every stream this connection
        // opens.
        ProtocolResponder alpnProvider = new ProtocolResponder(host.getProtocols());

        // Each connection gets its own socket, bound to the port VarintUtil.localPort returns.
        DatagramSocket socket = new DatagramSocket(VarintUtil.localPort());
        QuicClientConnection connection = QuicClientConnection.Companion.create(socket, timeout,address.getHostName() ,
                remotePeerId, new InetSocketAddress(address, port),
                1  ,  
                kotlin.collections.CollectionsKt.listOf(CipherSuite.TLS_AES_128_GCM_SHA256),
                trustManager,
                tlsCertificate.getX509Certificate(),
                tlsCertificate.getPrivateKey(),
                stream -> ProtocolWrapper.wrap(stream, alpnProvider),
                host.getConnectionHandler() );
        connection.connect(5);
        return connection;
    }

    public final QuicConnection connect(
        Host host,
         PeerAddress address
    ) throws InterruptedException, SocketException, TimeoutException {
        InetAddress real ;

        // Any failure while building the address, such as a byte array of illegal length, is
        // rethrown as a ConnectException that names the peer id.
        try {
            real = InetAddress.getByAddress(address.getAddressBytes());
        } catch (Throwable ignore) {
            throw new ConnectException(
                    "invalid address " + address.getPeerId());
        }
        return createConnection(host, address.getPeerId(), real, address.getPort());
    }
}
