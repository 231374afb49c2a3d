package storage

import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.security.MessageDigest

/** A file stored as an entry: the key of its root block, its name, mime type and size. */
data class Fid(val id: Long, val name: String, val mimeType: String, val size: Long)

/** The serialized root block of a storage. */
class Snapshot(val data: ByteArray)

/** Reads the whole blob whose root block has the given id, through fetch. */
class BlobLoader(private val id: Long, private val fetch: (Long) -> ByteBuffer?) {
    fun load(): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        // Blocks are joined in the order the root lists them.
        for (key in Storages.links(fetch, id)) out.write(Storages.block(fetch, key))
        return out.toByteArray()
    }
}

/** Streams a stored file's bytes, one block at a time, through fetch. */
class Cache(val fid: Fid, private val fetch: (Long) -> ByteBuffer?) : InputStream() {
    /**
     * The root block is fetched at the first read, not when the Cache is made.
     */
    private val links by lazy { Storages.links(fetch, fid.id) }
    private var next = 0
    private var current = ByteBuffer.allocate(0)

    override fun read(): Int {
        val buffer = ByteArray(1)
        return if (read(buffer, 0, 1) == -1) -1 else buffer[0].toInt() and 0xff
    }

    /**
     * One call gives at most what is left of the current block, so it may return fewer than len
     * bytes.
     */
    override fun read(b: ByteArray, off: Int, len: Int): Int {
        while (!current.hasRemaining()) {
            // -1 comes only once every listed block was read.
            if (next == links.size) return -1
            current = ByteBuffer.wrap(Storages.block(fetch, links[next++]))
        }
        val count = minOf(len, current.remaining())
        current.get(b, off, count)
        return count
    }
}

object Storages {
    const val BLOCK_SIZE = 64 * 1024

    @JvmStatic
    fun createCache(fid: Fid, fetch: (Long) -> ByteBuffer?) = Cache(fid, fetch)

    @JvmStatic
    fun createBlobLoader(id: Long, fetch: (Long) -> ByteBuffer?) = BlobLoader(id, fetch)

    /**
     * The bytes are copied, so later changes to the caller's array leave the snapshot as it was.
     */
    @JvmStatic
    fun snapshotOf(data: ByteArray) = Snapshot(data.copyOf())

    /** The snapshot of a storage that holds nothing: root block 0 with no data. */
    @JvmStatic
    fun emptySnapshot() = ByteArray(Long.SIZE_BYTES)

    /** Writes the data under its key, the first 8 bytes of its SHA-256, and gives that key. */
    internal fun store(storage: Storage, data: ByteArray): Long {
        // The digest's first 8 bytes are read big-endian, so the same data always gets the same
        // key.
        val key = ByteBuffer.wrap(MessageDigest.getInstance("SHA-256").digest(data)).getLong()
        storage.write2(key, ByteBuffer.wrap(data))
        return key
    }

    internal fun block(fetch: (Long) -> ByteBuffer?, key: Long): ByteArray {
        // A missing block is an error, not an empty result.
        val buffer = fetch(key) ?: throw IOException("Block $key not found")
        return ByteArray(buffer.remaining()).also { buffer.get(it) }
    }

    internal fun links(fetch: (Long) -> ByteBuffer?, id: Long): LongArray {
        val root = ByteBuffer.wrap(block(fetch, id))
        // Trailing bytes short of 8 are ignored.
        return LongArray(root.remaining() / Long.SIZE_BYTES) { root.getLong() }
    }
}
