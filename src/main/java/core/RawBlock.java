package core;

import java.nio.ByteBuffer;

/**
 * A block with its id: the root that a snapshot holds, and the head that a block store serves.
 */
public final class RawBlock {
    private final long id;
    private final byte[] data;

    public RawBlock(long id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public long getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The serialized form that a snapshot stores: the id as 8 bytes, then the data.
     */
    public byte[] encode() {
        return ByteBuffer.allocate(8 + data.length).putLong(id).put(data).array();
    }
}
