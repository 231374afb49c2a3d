package relay;

import G2.A_2;
import G2.I_2;
import G2.o_2;
import G2.p_2;

import i2.q_2;

import java.nio.charset.CharacterCodingException;

public final class StopMessage {
    /**
     * Field indices are fixed by the registration order in the static block: 0 type, 1 peer, 2
     * limit, 3 status. Decoding, encoding and the mask bits all rely on that order.
     */
    public static final class StopMessageSerializer implements p_2 {
        public static final StopMessageSerializer INSTANCE = new StopMessageSerializer();
        private static final E2.e_2 descriptor;

        static {
            A_2 pluginGeneratedSerialDescriptor = new A_2("tech.lp2p.lite.relay.StopMessage", INSTANCE, 4);
            // All four fields are registered as optional, so any of them may be absent from the
            // input.
            pluginGeneratedSerialDescriptor.o("type", true);
            pluginGeneratedSerialDescriptor.o("peer", true);
            pluginGeneratedSerialDescriptor.o("limit", true);
            pluginGeneratedSerialDescriptor.o("status", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private StopMessageSerializer() {
        }

        @Override
        public final E2.e_2 a() {
            return descriptor;
        }

        @Override
        public final C2.c_2[] b() {
            // Peer and limit have null slots in childSerializers, so their serializers are taken
            // directly. Every element is passed through D2.a_2.b.
            C2.c_2[] serializers = getChildSerializers();
            return new C2.c_2[]{D2.a_2.b(serializers[0]), D2.a_2.b(Peer.PeerSerializer.INSTANCE), D2.a_2.b(Limit.LimitSerializer.INSTANCE), D2.a_2.b(serializers[3])};
        }

        @Override
        public final StopMessage e(F2.c_2 decoder) throws CharacterCodingException {
            Status status;
            Limit limit;
            int mask;
            Peer peer;
            Type type;
            boolean decoding;
            q_2.f(decoder, "decoder");
            E2.e_2 descriptor = StopMessageSerializer.descriptor;
            F2.a_2 input = decoder.b(descriptor);
            C2.c_2[] serializers = getChildSerializers();
            // Sequential path: all four fields are read in index order, so mask 15 marks every
            // field as present.
            if (input.n()) {
                type = (Type) input.z(descriptor, 0, serializers[0], null);
                peer = (Peer) input.z(descriptor, 1, Peer.PeerSerializer.INSTANCE, null);
                limit = (Limit) input.z(descriptor, 2, Limit.LimitSerializer.INSTANCE, null);
                status = (Status) input.z(descriptor, 3, serializers[3], null);
                mask = 15;
            } else {
                decoding = true;
                mask = 0;
                status = null;
                limit = null;
                peer = null;
                type = null;
                // The loop runs until t returns -1. Fields may arrive in any order or more than
                // once. The previous value is passed back to z on a repeat.
                while (decoding) {
                    int index = input.t(descriptor);
                    if (index != -1) {
                        if (index == 0) {
                            type = (Type) input.z(descriptor, 0, serializers[0], type);
                            // Bits: 1 type, 2 peer, 4 limit, 8 status. These must match the checks
                            // in the mask constructor.
                            mask |= 1;
                        } else if (index == 1) {
                            peer = (Peer) input.z(descriptor, 1, Peer.PeerSerializer.INSTANCE, peer);
                            mask |= 2;
                        } else if (index == 2) {
                            limit = (Limit) input.z(descriptor, 2, Limit.LimitSerializer.INSTANCE, limit);
                            mask |= 4;
                        } else {
                            if (index != 3) {
                                // Any index outside 0–3 ends decoding with an exception rather
                                // than being skipped.
                                throw new C2.h_2(index);
                            }
                            status = (Status) input.z(descriptor, 3, serializers[3], status);
                            mask |= 8;
                        }
                    } else {
                        decoding = false;
                    }
                }
            }
            // Called only after all fields are read, so the decoder can finish its structure.
            input.a(descriptor);
            return new StopMessage(mask, type, peer, limit, status, null);
        }

        @Override
        public void d(F2.d_2 encoder, Object value) {
            serialize(encoder, (StopMessage) value);
        }

        public final void serialize(F2.d_2 encoder, StopMessage value) {
            q_2.f(encoder, "encoder");
            q_2.f(value, "value");
            E2.e_2 pluginGeneratedSerialDescriptor = StopMessageSerializer.descriptor;
            F2.b_2 encoder2 = encoder.b(pluginGeneratedSerialDescriptor);
            StopMessage.writeSelf(value, encoder2, pluginGeneratedSerialDescriptor);
            encoder2.a(pluginGeneratedSerialDescriptor);
        }
    }

    public enum Type {
        CONNECT,
        STATUS;

        public static final Companion Companion = new Companion(null);

        private static final a2.a_2 entries = a2.b_2.a(values());

        private static final S1.h_2 serializerLazy = S1.i_2.a(S1.l_2.PUBLICATION, () -> createSerializer());

        public static final class Companion {
            private Companion() {
            }

            public Companion(i2.i_2 marker) {
                this();
            }

            private final C2.c_2 cachedSerializer() {
                return (C2.c_2) Type.getSerializerLazy().getValue();
            }

            public final C2.c_2 serializer() {
                return cachedSerializer();
            }
        }

        public static final S1.h_2 getSerializerLazy() {
            return serializerLazy;
        }

        private static final C2.c_2 createSerializer() {
            return o_2.b("tech.lp2p.lite.relay.StopMessage.Type", values());
        }
    }

    public static final Companion Companion = new Companion(null);
    /**
     * The order follows the field indices. Slots 1 and 2 are null because peer and limit use their
     * own serializer instances directly.
     */
    private static final C2.c_2[] childSerializers = {Type.Companion.serializer(), null, null, Status.Companion.serializer()};
    private final Status status;
    private final Type type;
    private final Limit limit;
    private final Peer peer;

    public static final class Companion {
        private Companion() {
        }

        public Companion(i2.i_2 marker) {
            this();
        }

        public final C2.c_2 serializer() {
            return StopMessageSerializer.INSTANCE;
        }
    }

    // Each bit of mask tells whether the matching field was read.
    public StopMessage(int mask, Type type, Peer peer, Limit limit, Status status, I_2 marker) {
        if ((mask & 1) == 0) {
            this.type = null;
        } else {
            this.type = type;
        }
        if ((mask & 2) == 0) {
            this.peer = null;
        } else {
            this.peer = peer;
        }
        if ((mask & 4) == 0) {
            this.limit = null;
        } else {
            this.limit = limit;
        }
        if ((mask & 8) == 0) {
            this.status = null;
        } else {
            this.status = status;
        }
    }

    // Writes a field when it is set or when the output asks for default values.
    public static final void writeSelf(StopMessage self, F2.b_2 output, E2.e_2 serialDesc) {
        C2.c_2[] serializers = childSerializers;
        // Set to false only when status is null and the output does not require index 3, so status
        // is then skipped.
        boolean wasCalledWith = true;
        if (output.c(serialDesc, 0) || self.type != null) {
            output.j(serialDesc, 0, serializers[0], self.type);
        }
        if (output.c(serialDesc, 1) || self.peer != null) {
            output.j(serialDesc, 1, Peer.PeerSerializer.INSTANCE, self.peer);
        }
        if (output.c(serialDesc, 2) || self.limit != null) {
            output.j(serialDesc, 2, Limit.LimitSerializer.INSTANCE, self.limit);
        }
        if (!output.c(serialDesc, 3) && self.status == null) {
            wasCalledWith = false;
        }
        if (wasCalledWith) {
            output.j(serialDesc, 3, serializers[3], self.status);
        }
    }

    public final Peer getPeer() {
        return this.peer;
    }

    public final Type getType() {
        return this.type;
    }

    /**
     * Standard 31-multiplier combination in field order. A null field contributes 0. For example,
     * with everything null the result is 0.
     */
    public final int hashCode() {
        Type type = this.type;
        int iHashCode = (type == null ? 0 : type.hashCode()) * 31;
        Peer peer = this.peer;
        int iHashCode2 = (iHashCode + (peer == null ? 0 : peer.hashCode())) * 31;
        Limit limit = this.limit;
        int iHashCode3 = (iHashCode2 + (limit == null ? 0 : limit.hashCode())) * 31;
        Status status = this.status;
        return iHashCode3 + (status != null ? status.hashCode() : 0);
    }

    public final String toString() {
        return "StopMessage(type=" + this.type + ", peer=" + this.peer + ", limit=" + this.limit + ", status=" + this.status + ")";
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StopMessage)) {
            return false;
        }
        StopMessage reservation = (StopMessage) obj;
        // Type and Status are enums, so they are compared by identity. Peer and limit go through
        // q_2.b.
        return this.type == reservation.type && q_2.b(this.peer, reservation.peer) && q_2.b(this.limit, reservation.limit) && this.status == reservation.status;
    }

    public StopMessage(Type type, Peer peer, Limit limit, Status status) {
        this.type = type;
        this.peer = peer;
        this.limit = limit;
        this.status = status;
    }

    /**
     * The mask meaning is the reverse of the decoding constructor: a set bit forces the field to
     * null. For example, mask 6 drops peer and limit.
     */
    public StopMessage(Type type, Peer peer, Limit limit, Status status, int mask, i2.i_2 marker) {
        this((mask & 1) != 0 ? null : type, (mask & 2) != 0 ? null : peer, (mask & 4) != 0 ? null : limit, (mask & 8) != 0 ? null : status);
    }

    public static final C2.c_2[] getChildSerializers() {
        return childSerializers;
    }
}
