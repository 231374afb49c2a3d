package relay;

import C2.c_2;

import G2.o_2;

import java.lang.annotation.Annotation;

/**
 * The declaration order must match the order of the annotation array built in createSerializer,
 * because each constant gets the annotation at its own position.
 */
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

    /**
     * Built once from values(), in declaration order.
     */
    private static final a2.a_2 entries = a2.b_2.a(values());

    /**
     * The serializer is created on first use, not when the class loads.
     */
    private static final S1.h_2 serializerLazy = S1.i_2.a(S1.l_2.PUBLICATION, () -> createSerializer());

    public static final class Companion {
        private Companion() {
        }

        public Companion(i2.i_2 marker) {
            this();
        }

        private final c_2 cachedSerializer() {
            return (c_2) Status.getSerializerLazy().getValue();
        }

        public final c_2 serializer() {
            return cachedSerializer();
        }
    }

    public static final S1.h_2 getSerializerLazy() {
        return serializerLazy;
    }

    // Each constant carries its protobuf number as an annotation.
    private static final c_2 createSerializer() {
        return o_2.a("tech.lp2p.lite.relay.Status", values(), new String[] { null, null, null, null, null, null, null, null, null }, new Annotation[][] { new Annotation[] { new ProtoNumberImpl(0) }, new Annotation[] { new ProtoNumberImpl(100) }, new Annotation[] { new ProtoNumberImpl(200) }, new Annotation[] { new ProtoNumberImpl(201) }, new Annotation[] { new ProtoNumberImpl(202) }, new Annotation[] { new ProtoNumberImpl(203) }, new Annotation[] { new ProtoNumberImpl(204) }, new Annotation[] { new ProtoNumberImpl(400) }, new Annotation[] { new ProtoNumberImpl(401) } }, null);
    }
}
