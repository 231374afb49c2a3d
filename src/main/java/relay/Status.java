/*
 * Lists the relay status codes and builds, once and on demand, a serializer that writes each
 * constant under its own protobuf number; callers reach it through Companion.serializer(), which
 * reads the shared lazy holder.
 */
package relay;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.EnumsKt;

import java.lang.annotation.Annotation;

public enum Status {

    UNUSED,
    OK,
    RESERVATION_REFUSED,
    RESOURCE_LIMIT_EXCEEDED,
    PERMISSION_DENIED,
    CONNECTION_FAILED,
    NO_RESERVATION,
    MALFORMED_MESSAGE,
    UNEXPECTED_MESSAGE;

    public static final Companion Companion = new Companion(null);

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

    /**
     * PUBLICATION mode lets racing threads each build a serializer, but only the first result is
     * published and returned to every later read.
     */
    private static final kotlin.Lazy serializerLazy = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        private final KSerializer cachedSerializer() {
            return (KSerializer) Status.getSerializerLazy().getValue();
        }

        public final KSerializer serializer() {
            return cachedSerializer();
        }
    }

    public static final kotlin.Lazy getSerializerLazy() {
        return serializerLazy;
    }

    // Each constant carries its protobuf number as an annotation.
    private static final KSerializer createSerializer() {
        // The annotation arrays follow declaration order, so OK gets 100 and UNEXPECTED_MESSAGE
        // gets 401; reordering or adding a constant without its matching entry would shift the
        // numbers. The names array holds one null slot per constant.
        return EnumsKt.createAnnotatedEnumSerializer("tech.lp2p.lite.relay.Status", values(), new String[] { null, null, null, null, null, null, null, null, null }, new Annotation[][] { new Annotation[] { new ProtoNumberImpl(0) }, new Annotation[] { new ProtoNumberImpl(100) }, new Annotation[] { new ProtoNumberImpl(200) }, new Annotation[] { new ProtoNumberImpl(201) }, new Annotation[] { new ProtoNumberImpl(202) }, new Annotation[] { new ProtoNumberImpl(203) }, new Annotation[] { new ProtoNumberImpl(204) }, new Annotation[] { new ProtoNumberImpl(400) }, new Annotation[] { new ProtoNumberImpl(401) } }, null);
    }
}
