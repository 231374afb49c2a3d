package relay;

import I2.c_2;

/**
 * Value object that stands in for the kotlinx.serialization protobuf ProtoNumber annotation.
 */
public final class ProtoNumberImpl implements c_2 {
    private final int number;

    public ProtoNumberImpl(int number) {
        this.number = number;
    }

    @Override
    public final Class annotationType() {
        return c_2.class;
    }

    @Override
    public final int number() {
        return this.number;
    }

    public final String toString() {
        return "@kotlinx.serialization.protobuf.ProtoNumber(number=" + this.number + ")";
    }

    /**
     * Equal to any c_2 with the same number, not only to another ProtoNumberImpl.
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof c_2)) {
            return false;
        }
        c_2 other = (c_2) obj;
        return this.number == other.number();
    }

    public final int hashCode() {
        // Must stay consistent with equals, so only number feeds the hash.
        return Integer.hashCode(this.number) ^ 0x6a14c937;
    }
}
