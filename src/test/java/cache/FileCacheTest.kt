package cache

import core.RawBlock
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import storage.Storages
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.ClosedByInterruptException
import kotlin.random.Random

class FileCacheTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Reads the buffer from position to limit; a null buffer fails the test here.
     */
    private fun bytes(buffer: ByteBuffer?) = ByteArray(buffer!!.remaining()).also { buffer.get(it) }

    @Test
    fun storesBlocksByKeyAndFirstWriteWins() {
        val cache = FileCache(folder.newFolder())
        cache.write2(255, ByteBuffer.wrap(byteArrayOf(1, 2)))
        // Key 255 already holds data, so this write is dropped and [1, 2] stays.
        cache.write2(255, ByteBuffer.wrap(byteArrayOf(9)))
        cache.write2(-1, ByteBuffer.wrap(byteArrayOf(3)))
        assertArrayEquals(byteArrayOf(1, 2), bytes(cache.read2(255)))
        assertArrayEquals(byteArrayOf(3), bytes(cache.read2(-1)))
        assertNull(cache.read2(7))

        // a write that fails (here on an interrupt) leaves no file, so the key can be written again
        Thread.currentThread().interrupt()
        assertThrows(ClosedByInterruptException::class.java) { cache.write2(8, ByteBuffer.wrap(byteArrayOf(5))) }
        // Clears the interrupt flag, or the retry would be interrupted too.
        Thread.interrupted()
        cache.write2(8, ByteBuffer.wrap(byteArrayOf(6)))
        assertArrayEquals(byteArrayOf(6), bytes(cache.read2(8)))
    }

    @Test
    fun clearEmptiesAndResetsSnapshotAndCloseRemovesDirectory() {
        val dir = folder.newFolder()
        val cache = FileCache(dir)
        cache.write2(1, ByteBuffer.wrap(byteArrayOf(1)))
        cache.setSnapshot(RawBlock(5, byteArrayOf(4)).encode())
        cache.clear()
        assertNull(cache.read2(1))
        assertArrayEquals(Storages.emptySnapshot(), cache.snapshot.data)
        // An emptied snapshot parses back to id 0.
        assertEquals(0, cache.parseSnapshot(cache.snapshot.data).id)
        cache.close()
        assertFalse(dir.exists())
        // With the directory gone, writes fail and a new cache on the same path is refused.
        assertThrows(FileNotFoundException::class.java) { cache.write2(2, ByteBuffer.wrap(byteArrayOf(1))) }
        assertThrows(IllegalArgumentException::class.java) { FileCache(dir) }
    }

    @Test
    fun entryReadsBackThroughCacheAndBlobLoader() {
        val cache = FileCache(folder.newFolder())
        val fetch: (Long) -> ByteBuffer? = { cache.read2(it) }
        // 2 × BLOCK_SIZE + 17 fills two blocks and leaves 17 bytes in a third; 0 checks the empty
        // entry.
        for (size in intArrayOf(Storages.BLOCK_SIZE * 2 + 17, 0)) {
            val data = Random(size).nextBytes(size)
            val fid = cache.readEntry("a.bin", "application/octet-stream", data.inputStream())
            assertEquals(size.toLong(), fid.size)
            assertArrayEquals(data, CacheFactory.createCache(fid, fetch).readBytes())
            assertArrayEquals(data, CacheFactory.createBlobLoader(fid.id, fetch).load())
        }
        // An id never written makes the loader throw instead of returning nothing.
        assertThrows(IOException::class.java) { CacheFactory.createBlobLoader(42, fetch).load() }
    }

    @Test
    fun snapshotParsesBack() {
        val cache = FileCache(folder.newFolder())
        cache.setSnapshot(RawBlock(77, "page".toByteArray()).encode())
        val root = cache.parseSnapshot(cache.snapshot.data)
        assertEquals(77, root.id)
        assertArrayEquals("page".toByteArray(), root.data)
        // Three zero bytes are not an encoded block.
        assertThrows(IOException::class.java) { cache.parseSnapshot(ByteArray(3)) }
    }
}
