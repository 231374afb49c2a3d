/*
 * Accepts a peer only if it presents exactly one certificate that is currently valid, verifies
 * with its own public key and carries the OID from PeerUtils.getOidString. Clients and servers get
 * the same check, and no issuers are named as accepted.
 */
package quic;

import lite.peer.PeerUtils;
import lite.peer.VarintUtil;

import kotlin.jvm.internal.Intrinsics;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Set;

import javax.net.ssl.X509TrustManager;

public final class LibP2pTrustManager implements X509TrustManager {
    // The certificate must be valid, self-signed and carry the libp2p public key extension.
    public final void verifyCertificate(X509Certificate cert) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException {
        Intrinsics.checkNotNullParameter(cert, "cert");
        cert.checkValidity();
        cert.verify(cert.getPublicKey());
        boolean found = false;
        // That OID may be the only critical extension, and any other critical extension rejects
        // the certificate; non-critical extensions matter only for the lookup below.
        Set<String> critExts = cert.getCriticalExtensionOIDs();
        if (critExts.contains(PeerUtils.getOidString())) {
            if (critExts.size() != 1) {
                throw new IllegalArgumentException("unknown critical extensions");
            }

            found = true;
        } else if (!critExts.isEmpty()) {
            throw new IllegalArgumentException("unknown critical extensions");
        }

        // Reached only when the OID was not critical, so it may still appear as a non-critical
        // extension.
        if (!found) {
            found = cert.getNonCriticalExtensionOIDs().contains(PeerUtils.getOidString());
        }

        if (!found) {
            throw new IllegalArgumentException("libp2p Public Key Extension is missing");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Intrinsics.checkNotNullParameter(authType, "authType");
        // Longer chains are rejected, so no intermediate or root certificate is consulted;
        // authType is not used beyond its null check.
        if (chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        } else {
            try {
                for (X509Certificate item : chain) {
                    this.verifyCertificate(item);
                }

            } catch (Throwable t) {
                // Every failure from verifyCertificate, including IllegalArgumentException, is
                // logged and rethrown wrapped in CertificateException, the type the interface
                // declares.
                VarintUtil.error(t);
                throw new CertificateException(t);
            }
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Intrinsics.checkNotNullParameter(authType, "authType");
        if (chain.length != 1) {
            throw new CertificateException("only one certificate allowed");
        } else {
            try {
                for (X509Certificate item : chain) {
                    this.verifyCertificate(item);
                }

            } catch (Throwable t) {
                VarintUtil.error(t);
                throw new CertificateException(t);
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Empty, since acceptance rests on the self-signature and extension checks rather than on
        // any issuer.
        return new X509Certificate[0];
    }
}
