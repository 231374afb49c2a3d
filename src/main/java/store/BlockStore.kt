package store

import core.RawBlock
import java.nio.ByteBuffer

/** The blocks that a peer serves: its head, the root that names the rest, and blocks by id. */
interface BlockStore {
    /**
     * A peer reads the head first; other blocks are reached through ids it names.
     */
    fun getHead(): RawBlock

    /** The block with the id, or null when there is none. */
    fun getBlock(id: Long): ByteBuffer?
}
