/*
 * Supplies a runtime instance of the protobuf field-number annotation, so serializers built by
 * hand can attach a number to an element; it reports ProtoNumber as its annotation type and
 * compares by number alone.
 */
package relay;

import kotlinx.serialization.protobuf.ProtoNumber;

public final class ProtoNumberImpl implements ProtoNumber {
    private final int number;

    public ProtoNumberImpl(int number) {
        this.number = number;
    }

    @Override
    public final Class annotationType() {
        return ProtoNumber.class;
    }

    @Override
    public final int number() {
        return this.number;
    }

    public final String toString() {
        return "@kotlinx.serialization.protobuf.ProtoNumber(number=" + this.number + ")";
    }

    /**
     * Equal to any ProtoNumber with the same number, not only to another ProtoNumberImpl.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof ProtoNumber)) {
            return false;
        }
        ProtoNumber other = (ProtoNumber) obj;
        return this.number == other.number();
    }

    /**
     * Depends only on number, so two instances that are equal here also hash alike.
     */
    public final int hashCode() {
        return Integer.hashCode(this.number) ^ 0x6a14c937;
    }
}
