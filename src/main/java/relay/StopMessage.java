/*
 * Models a relay stop message with four optional fields (type, peer, limit, status) and serializes
 * it with kotlinx.serialization. Decoding walks the fields by element index, records which ones
 * were seen in a bit mask and hands that mask to a constructor that stores null for every unseen
 * field. Encoding goes through writeSelf, which skips null fields unless the format asks for
 * defaults. The nested Peer and Limit classes carry their own serializers, which StopMessage calls
 * directly for elements 1 and 2, while elements 0 and 3 use the enum serializers held in the
 * static childSerializers array.
 */
package relay;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.EnumsKt;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

public final class StopMessage {
    /**
     * Stateless singleton; the descriptor built in the static block fixes element indices 0 type,
     * 1 peer, 2 limit, 3 status, and every index used in deserialize and writeSelf must match that
     * order.
     */
    public static final class StopMessageSerializer implements GeneratedSerializer {
        public static final StopMessageSerializer INSTANCE = new StopMessageSerializer();
        private static final SerialDescriptor descriptor;

        static {
            // The last argument is the element count, 4, and each addElement call passes true,
            // marking the element optional so an absent field is not reported as missing.
            PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("tech.lp2p.lite.relay.StopMessage", INSTANCE, 4);
            pluginGeneratedSerialDescriptor.addElement("type", true);
            pluginGeneratedSerialDescriptor.addElement("peer", true);
            pluginGeneratedSerialDescriptor.addElement("limit", true);
            pluginGeneratedSerialDescriptor.addElement("status", true);
            descriptor = pluginGeneratedSerialDescriptor;
        }

        private StopMessageSerializer() {
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Peer and limit have null slots in childSerializers, so their serializers are taken
            // directly. Every element is passed through BuiltinSerializersKt.getNullable.
            KSerializer[] serializers = getChildSerializers();
            return new KSerializer[]{BuiltinSerializersKt.getNullable(serializers[0]), BuiltinSerializersKt.getNullable(Peer.PeerSerializer.INSTANCE), BuiltinSerializersKt.getNullable(Limit.LimitSerializer.INSTANCE), BuiltinSerializersKt.getNullable(serializers[3])};
        }

        /**
         * Reads one StopMessage in whichever of the two modes the decoder chooses, and always
         * closes the structure before building the result.
         */
        @Override
        public final StopMessage deserialize(Decoder decoder) {
            Status status;
            Limit limit;
            int mask;
            Peer peer;
            Type type;
            boolean decoding;
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor descriptor = StopMessageSerializer.descriptor;
            CompositeDecoder input = decoder.beginStructure(descriptor);
            KSerializer[] serializers = getChildSerializers();
            // In sequential mode the decoder delivers all elements in index order, so the four are
            // read once each and mask is set to 15 (bits 1, 2, 4 and 8), keeping every value even
            // when it decoded as null.
            if (input.decodeSequentially()) {
                type = (Type) input.decodeNullableSerializableElement(descriptor, 0, serializers[0], null);
                peer = (Peer) input.decodeNullableSerializableElement(descriptor, 1, Peer.PeerSerializer.INSTANCE, null);
                limit = (Limit) input.decodeNullableSerializableElement(descriptor, 2, Limit.LimitSerializer.INSTANCE, null);
                status = (Status) input.decodeNullableSerializableElement(descriptor, 3, serializers[3], null);
                mask = 15;
            } else {
                decoding = true;
                mask = 0;
                status = null;
                limit = null;
                peer = null;
                type = null;
                while (decoding) {
                    // decodeElementIndex returns -1 when no elements remain, which ends the loop;
                    // any other index names the field that comes next, in whatever order the input
                    // holds them.
                    int index = input.decodeElementIndex(descriptor);
                    if (index != -1) {
                        if (index == 0) {
                            // Passing the value read so far lets the decoder merge a repeated
                            // occurrence of the field into it; each branch then sets that field's
                            // bit, so an input holding only peer and status ends with mask 2 | 8 =
                            // 10.
                            type = (Type) input.decodeNullableSerializableElement(descriptor, 0, serializers[0], type);
                            mask |= 1;
                        } else if (index == 1) {
                            peer = (Peer) input.decodeNullableSerializableElement(descriptor, 1, Peer.PeerSerializer.INSTANCE, peer);
                            mask |= 2;
                        } else if (index == 2) {
                            limit = (Limit) input.decodeNullableSerializableElement(descriptor, 2, Limit.LimitSerializer.INSTANCE, limit);
                            mask |= 4;
                        } else {
                            // An index outside 0 to 3 means the descriptor and the input disagree,
                            // so decoding stops with UnknownFieldException rather than dropping
                            // the field.
                            if (index != 3) {
                                throw new UnknownFieldException(index);
                            }
                            status = (Status) input.decodeNullableSerializableElement(descriptor, 3, serializers[3], status);
                            mask |= 8;
                        }
                    } else {
                        decoding = false;
                    }
                }
            }
            // endStructure must follow the last read so the decoder can finish the structure; the
            // final null is the serialization-constructor marker, which the constructor ignores.
            input.endStructure(descriptor);
            return new StopMessage(mask, type, peer, limit, status, null);
        }

        /**
         * Untyped entry point required by the serializer interface; the cast throws
         * ClassCastException for any value that is not a StopMessage.
         */
        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (StopMessage) value);
        }

        /**
         * Opens the structure, lets writeSelf emit the fields and closes it again; writeSelf
         * relies on receiving the already opened CompositeEncoder.
         */
        public final void serialize(Encoder encoder, StopMessage value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor pluginGeneratedSerialDescriptor = StopMessageSerializer.descriptor;
            CompositeEncoder encoder2 = encoder.beginStructure(pluginGeneratedSerialDescriptor);
            StopMessage.writeSelf(value, encoder2, pluginGeneratedSerialDescriptor);
            encoder2.endStructure(pluginGeneratedSerialDescriptor);
        }
    }

    /**
     * Message kind; its serializer is built without per-constant annotation arrays, unlike Status,
     * and is cached lazily in the same way.
     */
    public enum Type {
        CONNECT,
        STATUS;

        public static final Companion Companion = new Companion(null);

        private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());

        /**
         * Built on first use through Companion.serializer(); in PUBLICATION mode only the first
         * computed value is kept.
         */
        private static final kotlin.Lazy serializerLazy = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, () -> createSerializer());

        public static final class Companion {
            private Companion() {
            }

            public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
                this();
            }

            private final KSerializer cachedSerializer() {
                return (KSerializer) Type.getSerializerLazy().getValue();
            }

            public final KSerializer serializer() {
                return cachedSerializer();
            }
        }

        public static final kotlin.Lazy getSerializerLazy() {
            return serializerLazy;
        }

        private static final KSerializer createSerializer() {
            return EnumsKt.createSimpleEnumSerializer("tech.lp2p.lite.relay.StopMessage.Type", values());
        }
    }

    public static final Companion Companion = new Companion(null);
    /**
     * Index-aligned with the descriptor; slots 1 and 2 stay null because the Peer and Limit
     * serializers are referenced directly wherever those elements are read or written. Building
     * this array calls the Type and Status companions, which forces their lazy serializers during
     * class initialization.
     */
    private static final KSerializer[] childSerializers = {Type.Companion.serializer(), null, null, Status.Companion.serializer()};
    private final Status status;
    private final Type type;
    private final Limit limit;
    private final Peer peer;

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final KSerializer serializer() {
            return StopMessageSerializer.INSTANCE;
        }
    }

    // Each bit of mask tells whether the matching field was read.
    public StopMessage(int mask, Type type, Peer peer, Limit limit, Status status, SerializationConstructorMarker marker) {
        // Bit values are 1 type, 2 peer, 4 limit, 8 status; a clear bit stores null whatever
        // argument was passed, which matches the field defaults, so mask 10 keeps only peer and
        // status.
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
    public static final void writeSelf(StopMessage self, CompositeEncoder output, SerialDescriptor serialDesc) {
        KSerializer[] serializers = childSerializers;
        // Because every field defaults to null, skipping a null one loses nothing on decode; the
        // status test is the same condition as the others, negated and carried through the flag.
        boolean wasCalledWith = true;
        if (output.shouldEncodeElementDefault(serialDesc, 0) || self.type != null) {
            output.encodeNullableSerializableElement(serialDesc, 0, serializers[0], self.type);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || self.peer != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, Peer.PeerSerializer.INSTANCE, self.peer);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || self.limit != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, Limit.LimitSerializer.INSTANCE, self.limit);
        }
        if (!output.shouldEncodeElementDefault(serialDesc, 3) && self.status == null) {
            wasCalledWith = false;
        }
        if (wasCalledWith) {
            output.encodeNullableSerializableElement(serialDesc, 3, serializers[3], self.status);
        }
    }

    public final Peer getPeer() {
        return this.peer;
    }

    public final Type getType() {
        return this.type;
    }

    /**
     * Combines the four fields with the usual multiply-by-31 scheme, counting null as 0, so a
     * message with all fields null hashes to 0; it uses the same fields that equals compares.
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
        StopMessage other = (StopMessage) obj;
        // Type and Status are enums, so they are compared by identity. Peer and limit go through
        // Intrinsics.areEqual.
        return this.type == other.type && Intrinsics.areEqual(this.peer, other.peer) && Intrinsics.areEqual(this.limit, other.limit) && this.status == other.status;
    }

    /**
     * Takes the fields as given with no null checks; each of them may be null, as in a decoded
     * message where the field was absent.
     */
    public StopMessage(Type type, Peer peer, Limit limit, Status status) {
        this.type = type;
        this.peer = peer;
        this.limit = limit;
        this.status = status;
    }

    /**
     * Default-argument entry: here a set bit replaces its argument with the default null, the
     * reverse sense of the decoding mask, so mask 12 (4 | 8) keeps type and peer and drops limit
     * and status.
     */
    public StopMessage(Type type, Peer peer, Limit limit, Status status, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : type, (mask & 2) != 0 ? null : peer, (mask & 4) != 0 ? null : limit, (mask & 8) != 0 ? null : status);
    }

    /**
     * Returns the shared static array itself, so a caller that writes into it changes what every
     * serializer call sees.
     */
    public static final KSerializer[] getChildSerializers() {
        return childSerializers;
    }

    /**
     * The peer of a stop message: its id (field 1, required) and its addresses (field 2, repeated).
     */
    public static final class Peer {
        /**
         * Index-aligned with PeerSerializer's descriptor: element 0 is a byte array, element 1 a
         * list of byte arrays.
         */
        private static final KSerializer[] childSerializers = {BuiltinSerializersKt.ByteArraySerializer(), BuiltinSerializersKt.ListSerializer(BuiltinSerializersKt.ByteArraySerializer())};
        private final byte[] id;
        private final List<byte[]> addrs;

        /**
         * Both arguments are rejected when null, so a Peer built here always has an id and an
         * address list, possibly empty.
         */
        public Peer(byte[] id, List<byte[]> addrs) {
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(addrs, "addrs");
            this.id = id;
            this.addrs = addrs;
        }

        // Bits: 1 id, 2 addrs. A missing id fails; missing addrs are empty.
        public Peer(int mask, byte[] id, List<byte[]> addrs, SerializationConstructorMarker marker) {
            if ((mask & 1) == 0) {
                PluginExceptionsKt.throwMissingFieldException(mask, 1, PeerSerializer.descriptor);
            }
            this.id = id;
            // List.of() gives an immutable empty list, so an absent addrs field still yields a
            // non-null list for hashCode, equals and toString.
            this.addrs = (mask & 2) == 0 ? List.of() : addrs;
        }

        public final byte[] getId() {
            return this.id;
        }

        public final List<byte[]> getAddrs() {
            return this.addrs;
        }

        /**
         * Content-based to agree with equals: starts from the id's array hash and folds in each
         * address in order; an empty id with no addresses gives Arrays.hashCode of an empty array,
         * 1.
         */
        public final int hashCode() {
            int result = Arrays.hashCode(this.id);
            for (byte[] addr : this.addrs) {
                result = result * 31 + Arrays.hashCode(addr);
            }
            return result;
        }

        /**
         * Prints the id bytes but only the number of addresses.
         */
        public final String toString() {
            return "Peer(id=" + Arrays.toString(this.id) + ", addrs=" + this.addrs.size() + ")";
        }

        // The byte arrays are compared by content.
        public final boolean equals(Object obj) {
            if (!(obj instanceof Peer)) {
                return false;
            }
            Peer other = (Peer) obj;
            // deepEquals on the two Object arrays compares addresses element by element in order,
            // so the same addresses in a different order are not equal.
            return Arrays.equals(this.id, other.id) && Arrays.deepEquals(this.addrs.toArray(), other.addrs.toArray());
        }

        /**
         * Singleton serializer for Peer whose element indices follow the descriptor: 0 id, 1
         * addrs.
         */
        public static final class PeerSerializer implements GeneratedSerializer {
            public static final PeerSerializer INSTANCE = new PeerSerializer();
            private static final SerialDescriptor descriptor;

            static {
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("tech.lp2p.lite.relay.StopMessage.Peer", INSTANCE, 2);
                // false makes id required; addrs is optional.
                pluginGeneratedSerialDescriptor.addElement("id", false);
                pluginGeneratedSerialDescriptor.addElement("addrs", true);
                descriptor = pluginGeneratedSerialDescriptor;
            }

            private PeerSerializer() {
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public final KSerializer[] childSerializers() {
                return childSerializers;
            }

            @Override
            public final Peer deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                CompositeDecoder input = decoder.beginStructure(descriptor);
                int mask = 0;
                byte[] id = null;
                List<byte[]> addrs = null;
                // Unlike StopMessage's serializer there is no sequential path; elements are always
                // read by index until decodeElementIndex returns -1, passing each earlier value so
                // a repeated field can be merged.
                for (int index = input.decodeElementIndex(descriptor); index != -1; index = input.decodeElementIndex(descriptor)) {
                    if (index == 0) {
                        id = (byte[]) input.decodeSerializableElement(descriptor, 0, childSerializers[0], id);
                        mask |= 1;
                    } else if (index == 1) {
                        addrs = (List<byte[]>) input.decodeSerializableElement(descriptor, 1, childSerializers[1], addrs);
                        mask |= 2;
                    } else {
                        throw new UnknownFieldException(index);
                    }
                }
                input.endStructure(descriptor);
                // If no id was read, bit 1 is clear and the constructor throws a missing-field
                // exception naming this descriptor.
                return new Peer(mask, id, addrs, null);
            }

            @Override
            public void serialize(Encoder encoder, Object value) {
                // id is always written; addrs is written only when non-empty or when the format
                // asks for defaults, so an empty list and an absent field decode alike.
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Peer self = (Peer) value;
                CompositeEncoder output = encoder.beginStructure(descriptor);
                output.encodeSerializableElement(descriptor, 0, childSerializers[0], self.id);
                if (output.shouldEncodeElementDefault(descriptor, 1) || !self.addrs.isEmpty()) {
                    output.encodeSerializableElement(descriptor, 1, childSerializers[1], self.addrs);
                }
                output.endStructure(descriptor);
            }
        }
    }

    /**
     * The limit of a relayed connection: its duration in seconds (field 1) and data in bytes
     * (field 2), each optional.
     */
    public static final class Limit {
        /**
         * Nullable Int and Long serializers, index-aligned with LimitSerializer's descriptor: 0
         * duration, 1 data.
         */
        private static final KSerializer[] childSerializers = {BuiltinSerializersKt.getNullable(BuiltinSerializersKt.serializer(kotlin.jvm.internal.IntCompanionObject.INSTANCE)), BuiltinSerializersKt.getNullable(BuiltinSerializersKt.serializer(kotlin.jvm.internal.LongCompanionObject.INSTANCE))};
        private final Integer duration;
        private final Long data;

        /**
         * Either field may be null; a decoded Limit has null for each element absent from the
         * input.
         */
        public Limit(Integer duration, Long data) {
            this.duration = duration;
            this.data = data;
        }

        public final Integer getDuration() {
            return this.duration;
        }

        public final Long getData() {
            return this.data;
        }

        /**
         * Multiplies duration's hash by 31 and adds data's, with null counting as 0, matching the
         * null-safe comparisons in equals.
         */
        public final int hashCode() {
            return (this.duration == null ? 0 : this.duration.hashCode()) * 31 + (this.data == null ? 0 : this.data.hashCode());
        }

        public final String toString() {
            return "Limit(duration=" + this.duration + ", data=" + this.data + ")";
        }

        public final boolean equals(Object obj) {
            if (!(obj instanceof Limit)) {
                return false;
            }
            Limit other = (Limit) obj;
            return Intrinsics.areEqual(this.duration, other.duration) && Intrinsics.areEqual(this.data, other.data);
        }

        public static final class LimitSerializer implements GeneratedSerializer {
            public static final LimitSerializer INSTANCE = new LimitSerializer();
            private static final SerialDescriptor descriptor;

            static {
                PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("tech.lp2p.lite.relay.StopMessage.Limit", INSTANCE, 2);
                pluginGeneratedSerialDescriptor.addElement("duration", true);
                pluginGeneratedSerialDescriptor.addElement("data", true);
                descriptor = pluginGeneratedSerialDescriptor;
            }

            private LimitSerializer() {
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public final KSerializer[] childSerializers() {
                return childSerializers;
            }

            /**
             * Tracks no presence mask: both locals start at null, the field default, so an element
             * missing from the input simply leaves null, and an unknown index throws
             * UnknownFieldException.
             */
            @Override
            public final Limit deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                CompositeDecoder input = decoder.beginStructure(descriptor);
                Integer duration = null;
                Long data = null;
                for (int index = input.decodeElementIndex(descriptor); index != -1; index = input.decodeElementIndex(descriptor)) {
                    if (index == 0) {
                        duration = (Integer) input.decodeNullableSerializableElement(descriptor, 0, childSerializers[0], duration);
                    } else if (index == 1) {
                        data = (Long) input.decodeNullableSerializableElement(descriptor, 1, childSerializers[1], data);
                    } else {
                        throw new UnknownFieldException(index);
                    }
                }
                input.endStructure(descriptor);
                return new Limit(duration, data);
            }

            @Override
            public void serialize(Encoder encoder, Object value) {
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Limit self = (Limit) value;
                CompositeEncoder output = encoder.beginStructure(descriptor);
                // Each element is written only when non-null or when the format asks for defaults,
                // so a Limit with both fields null produces an empty structure.
                if (output.shouldEncodeElementDefault(descriptor, 0) || self.duration != null) {
                    output.encodeNullableSerializableElement(descriptor, 0, childSerializers[0], self.duration);
                }
                if (output.shouldEncodeElementDefault(descriptor, 1) || self.data != null) {
                    output.encodeNullableSerializableElement(descriptor, 1, childSerializers[1], self.data);
                }
                output.endStructure(descriptor);
            }
        }
    }
}
