/*
 * Enumerates four TLS 1.3 cipher suites with their two-byte identifiers and builds a code-to-suite
 * map once, during class initialization, for reverse lookup.
 */
package tls;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.Map;

public enum CipherSuite {
    TLS_AES_128_GCM_SHA256(0x1301),
    TLS_AES_256_GCM_SHA384(0x1302),
    TLS_AES_128_CCM_SHA256(0x1304),
    TLS_AES_128_CCM_8_SHA256(0x1305);

    /**
     * Declared before the static block, so it is already set when that block iterates getSuites().
     * A later declaration would leave it null there.
     */
    private static final EnumEntries<CipherSuite> suites = EnumEntriesKt.enumEntries(values());

    public static final Companion Companion = new Companion(null);
    /**
     * Filled once from all constants and then only read.
     */
    private static final Map<Short, CipherSuite> byCode;
    private final short code;

    static {
        Map mutableMapOf = new HashMap();
        for (CipherSuite cipherSuite : getSuites()) {
            mutableMapOf.put(Short.valueOf(cipherSuite.code), cipherSuite);
        }
        byCode = mutableMapOf;
    }

    public static final Map getByCode() {
        return byCode;
    }

    public static EnumEntries<CipherSuite> getSuites() {
        return suites;
    }

    /**
     * Codes are kept as short. Each value here is below 0x8000, so every stored code stays
     * positive.
     */
    private CipherSuite(int code) {
        this.code = (short) code;
    }

    public final short getCode() {
        return this.code;
    }

    public static final class Companion {
        /**
         * Boxes the code for the map lookup. For example, 0x1302 gives TLS_AES_256_GCM_SHA384, and
         * a code with no constant gives null.
         */
        public final CipherSuite fromCode(short code) {
            return (CipherSuite) CipherSuite.getByCode().get(Short.valueOf(code));
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

}
