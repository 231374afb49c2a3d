package lite.peer;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

/**
 * A peer's TLS certificate, which carries its peer id, with the certificate's private key.
 */
public final class TlsCertificate {
    private final X509Certificate x509Certificate;
    private final PrivateKey privateKey;

    public TlsCertificate(X509Certificate x509Certificate, PrivateKey privateKey) {
        this.x509Certificate = x509Certificate;
        this.privateKey = privateKey;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * The libp2p certificate extension (SignedKey): the peer's protobuf public key and its
     * signature over the certificate's key.
     */
    public static final class TlsExtension implements ASN1Encodable {
        private final byte[] publicKey;
        private final byte[] signature;

        public TlsExtension(byte[] publicKey, byte[] signature) {
            this.publicKey = publicKey;
            this.signature = signature;
        }

        @Override
        public ASN1Primitive toASN1Primitive() {
            return new DERSequence(new ASN1Encodable[] { new DEROctetString(publicKey), new DEROctetString(signature) });
        }
    }
}
