package store

import cache.FileCache
import core.RawBlock
import page.PageItem
import java.io.InputStream
import java.nio.ByteBuffer

/**
 * What the app shares, as blocks in its directory cache: the files, and the page, which is the
 * head that peers read first.
 */
class Storage(private val cache: FileCache) : BlockStore {

    fun storeFile(name: String, encoding: String, stream: InputStream): PageItem {
        // The encoding is stored as the file's mime type.
        val fid = cache.readEntry(name, encoding, stream)
        return PageItem(fid.id, fid.size, name, encoding, emptyList())
    }

    fun storePage(page: ByteArray) {
        val fid = cache.readEntry("index.html", "text/html", page.inputStream())
        // The snapshot holds the page's root key together with the page's own bytes.
        cache.setSnapshot(RawBlock(fid.id, page).encode())
    }

    /** Removes every file and the page. */
    fun clear() = cache.clear()

    /**
     * The head is parsed from the snapshot on each call.
     */
    override fun getHead(): RawBlock = cache.parseSnapshot(cache.snapshot.data)

    override fun getBlock(id: Long): ByteBuffer? = cache.read2(id)
}
