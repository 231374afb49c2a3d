/*
 * One callback per handshake message type (certificate, client hello, finished, server hello) for
 * dispatch by message kind.
 */
package tls;

public interface MessageVisitor {
    void visitCertificate(Certificate certificate);

    void visitClientHello(ClientHello clientHello);

    void visitFinished(Finished finished);

    void visitServerHello(ServerHello serverHello);
}
