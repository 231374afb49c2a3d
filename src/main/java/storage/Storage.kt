package storage

import core.RawBlock
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * A store of numbered blocks with a snapshot, the serialized root block.
 */
interface Storage {
    val snapshot: Snapshot

    @Throws(IOException::class)
    fun write2(key: Long, data: ByteBuffer)

    /** The block stored under the key, or null when there is none. */
    @Throws(IOException::class)
    fun read2(key: Long): ByteBuffer?

    /** Reads back the root block that a snapshot's bytes hold (see RawBlock.encode). */
    @Throws(IOException::class)
    fun parseSnapshot(bytes: ByteArray): RawBlock {
        // The first 8 bytes are the root block's id; the rest is its data.
        if (bytes.size < Long.SIZE_BYTES) throw IOException("Invalid snapshot")
        val buffer = ByteBuffer.wrap(bytes)
        val id = buffer.getLong()
        return RawBlock(id, ByteArray(buffer.remaining()).also { buffer.get(it) })
    }

    /**
     * Stores the stream's bytes as blocks of at most BLOCK_SIZE bytes, each under the key that its
     * content gives, and a root block that lists their keys; the entry's id is the root's key.
     */
    @Throws(IOException::class)
    fun readEntry(name: String, mimeType: String, inputStream: InputStream): Fid {
        val keys = mutableListOf<Long>()
        var size = 0L
        while (true) {
            // readNBytes fills a chunk unless the stream ends, so every block but the last is
            // full. An empty stream gives no blocks, an empty root and size 0.
            val chunk = inputStream.readNBytes(Storages.BLOCK_SIZE)
            if (chunk.isEmpty()) break
            size += chunk.size
            // Equal chunks get the same key and are written again under it.
            keys.add(Storages.store(this, chunk))
        }
        // The root holds eight bytes per key, in stream order. 200,000 bytes make three
        // 65,536-byte blocks, one of 3,392, and a 32-byte root.
        val root = ByteBuffer.allocate(keys.size * Long.SIZE_BYTES)
        keys.forEach { root.putLong(it) }
        return Fid(Storages.store(this, root.array()), name, mimeType, size)
    }
}
