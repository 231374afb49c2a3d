package db;

/**
 * A row of the file table: its index, the file's name and content type, the id of its stored
 * content (0 until stored), the upload work that stores it, and its size.
 */
public record FileInfo(long idx, String name, String encoding, long cid, String work, long size) {
}
