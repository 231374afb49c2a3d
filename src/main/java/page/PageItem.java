package page;

import java.util.List;

/**
 * A file as the page lists it: the id of its stored content, its size, name and content type, and
 * the ids of the blocks it links to.
 */
public record PageItem(long cid, long size, String name, String encoding, List<Long> links) {
}
