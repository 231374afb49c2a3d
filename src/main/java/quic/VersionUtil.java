/*
 * Accepts exactly one version number as supported and encodes any version as four bytes with
 * LongCodec.
 */
package quic;

public final class VersionUtil {

    public static final VersionUtil instance = new VersionUtil();

    private VersionUtil() {
    }

    public final boolean isSupportedVersion(int version) {
        return version == 1889161412;
    }

    public final byte[] getVersionBytes(int version) {
        return LongCodec.INSTANCE.encode(version, 4);
    }

}
