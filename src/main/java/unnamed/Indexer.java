/*
 * Maps a value to an int position through its single indexOf method.
 */
package unnamed;

public interface Indexer {

    int indexOf(Object value);
}
