package lite.cert

import org.bouncycastle.asn1.ASN1Encodable
import org.bouncycastle.asn1.ASN1Primitive
import org.bouncycastle.asn1.ASN1Sequence
import org.bouncycastle.cert.X509CertificateHolder
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import java.math.BigInteger
import java.security.cert.Certificate
import java.util.Date
import java.util.Locale

// The X.509 and ASN.1 types of the certificate code, handed on to BouncyCastle.

typealias ContentSigner = org.bouncycastle.operator.ContentSigner

typealias JcaContentSignerBuilder = org.bouncycastle.operator.jcajce.JcaContentSignerBuilder

typealias Asn1ObjectIdentifier = org.bouncycastle.asn1.ASN1ObjectIdentifier

class X500Name(name: String) {
    internal val name = org.bouncycastle.asn1.x500.X500Name(name)
}

class SubjectPublicKeyInfo private constructor(internal val info: org.bouncycastle.asn1.x509.SubjectPublicKeyInfo) {
    val encoded: ByteArray get() = info.encoded

    companion object {
        fun fromEncoded(encoded: ByteArray) =
            SubjectPublicKeyInfo(org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(encoded))
    }
}

class X509CertificateBuilder(
    issuer: X500Name, serial: BigInteger, notBefore: Date, notAfter: Date, locale: Locale,
    subject: X500Name, publicKeyInfo: SubjectPublicKeyInfo
) {
    private val builder = X509v3CertificateBuilder(
        issuer.name, serial, notBefore, notAfter, locale, subject.name, publicKeyInfo.info
    )

    fun addExtension(oid: Asn1ObjectIdentifier, critical: Boolean, value: ASN1Encodable): X509CertificateBuilder {
        builder.addExtension(oid, critical, value)
        return this
    }

    fun build(signer: ContentSigner): X509CertificateHolder = builder.build(signer)
}

fun X509CertificateHolder.toCertificate(): Certificate = JcaX509CertificateConverter().getCertificate(this)

/** A parsed ASN.1 value. */
open class Asn1Value internal constructor(internal val primitive: ASN1Primitive) {
    companion object {
        fun parse(encoded: ByteArray): Asn1Value = wrap(ASN1Primitive.fromByteArray(encoded))

        internal fun wrap(primitive: ASN1Primitive): Asn1Value = when (primitive) {
            is org.bouncycastle.asn1.ASN1OctetString -> DEROctetString(primitive.octets)
            is ASN1Sequence -> DLSequence(primitive)
            else -> Asn1Value(primitive)
        }
    }
}

fun Asn1Value.toAsn1Primitive(): Asn1Value = this

open class ASN1OctetString internal constructor(primitive: org.bouncycastle.asn1.ASN1OctetString) : Asn1Value(primitive) {
    fun getOctets(): ByteArray = (primitive as org.bouncycastle.asn1.ASN1OctetString).octets
}

class DEROctetString(octets: ByteArray) : ASN1OctetString(org.bouncycastle.asn1.DEROctetString(octets))

class DLSequence internal constructor(private val sequence: ASN1Sequence) : Asn1Value(sequence) {
    fun getObjectAt(index: Int): Asn1Value = wrap(sequence.getObjectAt(index).toASN1Primitive())
}
