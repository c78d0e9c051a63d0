/*
 * Distinguishes the two file system entry kinds, files and directories.
 */
package unnamed;

public enum FsEntryType {
    FILE,
    DIRECTORY
}
