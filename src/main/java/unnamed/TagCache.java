package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.system.Os;
import android.system.OsConstants;

import fun.upup.musicfree.audiotags.AudioProps;
import fun.upup.musicfree.audiotags.TagLibNative;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

public final class TagCache {
    /**
     * Published by double-checked locking in getInstance; volatile makes the fully built instance
     * visible to other threads.
     */
    public static volatile TagCache instance;
    public final Context context;
    public final File cacheDir;
    /**
     * Striped locks: a path's canonical form hashes to one of these, so work on the same path
     * serializes while other paths usually run in parallel; two paths may share a stripe.
     */
    public final ReentrantLock[] locks;
    /**
     * Created on the first batch read only, so single reads and writes never start pool threads.
     */
    public final Lazy<ExecutorService> executor;
    /**
     * Thread count for the pool: 2 on low-RAM devices, otherwise the processor count clamped to
     * the range 3 to 6.
     */
    public final int parallelism;

    /** The one TagCache of the process. */
    public static TagCache getInstance(Context context) {
        // Unlocked read first so the common case takes no lock; the second read inside the lock
        // stops two threads from both creating an instance. The first caller's context decides the
        // instance.
        TagCache cache = instance;
        if (cache == null) {
            synchronized (TagCache.class) {
                cache = instance;
                if (cache == null) {
                    cache = new TagCache(context);
                    instance = cache;
                }
            }
        }
        return cache;
    }

    public TagCache(Context context) {
        super();
        // The application context lives as long as the process, matching the lifetime of the
        // shared instance.
        this.context = context.getApplicationContext();
        File cacheDir = new File(this.context.getCacheDir(), "audiotags");
        cacheDir.mkdirs();
        this.cacheDir = cacheDir;

        ReentrantLock[] array = new ReentrantLock[32];
        for (int i = 0; i < 32; i++) {
            array[i] = new ReentrantLock();
        }
        this.locks = array;

        int processors = Runtime.getRuntime().availableProcessors();

        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager.isLowRamDevice()) {
            this.parallelism = 2;
        } else {
            // Example: 8 cores gives min(8, 6) = 6; 2 cores gives max(3, 2) = 3.
            this.parallelism = Math.max(3, Math.min(processors, 6));
        }
        // Copied to a local so the lambda captures an effectively final int.
        int threads = this.parallelism;
        this.executor = LazyKt.lazy(() -> Executors.newFixedThreadPool(threads));
    }

    public static String canonicalPathOf(String path) {
        TagSource source = resolveSource(path);
        if (source instanceof FileSource) {
            File file = ((FileSource) source).file;
            String canonicalPath;
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (Throwable th) {
                // fall back to the absolute path when the canonical one cannot be resolved
                canonicalPath = file.getAbsolutePath();
            }

            return canonicalPath;
        } else {
            if (source instanceof UriSource) {
                return ((UriSource) source).uri.toString();
            }
            if (source instanceof UnsupportedSource) {
                return path;
            }

            // Unreachable, since resolveSource returns only the three kinds handled above.
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Builds a failed read result with the given status, no tags, zeroed audio properties and
     * false as the last flag.
     */
    public static TagReadResult errorResult(int code) {
        return new TagReadResult(code, Collections.emptyMap(), new AudioProps(0L, 0L, 0L, 0), false);
    }

    /**
     * Edits a sibling temp copy so dst is never half-written: copy, edit natively, re-read, fsync,
     * rename over dst, then fsync the directory so the rename persists. Returns 100 when dst is
     * not a regular file, 101 on SecurityException and 4 on other failures.
     */
    public static TagWriteResult writeTags(File dst, TagWriteSpec spec) {
        if (!dst.isFile()) {
            return new TagWriteResult(100, null, null);
        } else {
            // Hidden name in the same directory keeps renameTo within one filesystem; nanoTime
            // keeps concurrent temp names apart.
            File tmp = new File(dst.getParentFile(), "." + dst.getName() + ".tag." + System.nanoTime() + ".tmp");

            try {
                copyFile(dst, tmp);

                TagLibNative tagLib = TagLibNative.INSTANCE;
                // detachFd passes the raw descriptor on; the ParcelFileDescriptor no longer closes
                // it.
                ParcelFileDescriptor pfd = ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_WRITE);
                int code = tagLib.writeTags(pfd.detachFd(), spec.tags, spec.removedKeys, spec.coverMode,
                        spec.coverData, spec.coverMime);
                // Statuses 0 and 3 both count as written; any other status is returned as is, and
                // dst is left untouched.
                if (code != 0 && code != 3) {
                    return new TagWriteResult(code, null, null);
                } else {
                    // Re-reading the edited copy checks that it still parses before it may replace
                    // the original.
                    TagReadResult result = tagLib.readTags(openFd(tmp));
                    if (result.status != 0) {
                        return new TagWriteResult(4, null, null);
                    } else {
                        // Flushes the copy to storage before the rename, so the renamed file's
                        // data is durable.
                        syncFile(tmp);
                        if (!tmp.renameTo(dst)) {
                            return new TagWriteResult(4, null, null);
                        } else {
                            syncDirectory(dst.getParentFile());
                            return new TagWriteResult(code, result, null);
                        }
                    }
                }
            } catch (SecurityException se) {
                return new TagWriteResult(101, null, null);
            } catch (Exception ex) {
                return new TagWriteResult(4, null, null);
            } finally {
                // Runs on every path; after a successful rename tmp no longer exists and delete
                // just returns false.
                tmp.delete();
            }
        }
    }

    /**
     * Streams src into dst, truncating dst, with an 8 KiB buffer. On failure each stream is closed
     * via closeFinally, which attaches a close error as suppressed and rethrows the original.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inputStream = new FileInputStream(src);

        try {
            FileOutputStream outputStream = new FileOutputStream(dst);

            try {
                ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
            } catch (Throwable th) {
                CloseableKt.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
        } catch (Throwable th) {
            CloseableKt.closeFinally(inputStream, th);
            throw th;
        }
        inputStream.close();
    }

    /**
     * Returns a raw read-only descriptor owned by the caller. FileNotFoundException is rethrown
     * unchecked, so callers handle it in their catch (Exception) blocks.
     */
    public static int openFd(File file) {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).detachFd();
        } catch (FileNotFoundException e) {
            throw TagCache.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Forces the file's data to storage with fsync on a fresh descriptor.
     */
    public static void syncFile(File file) throws IOException {
        RandomAccessFile local = new RandomAccessFile(file, "rw");

        try {
            local.getFD().sync();
        } catch (Throwable th) {
            CloseableKt.closeFinally(local, th);
            throw th;
        }
        local.close();
    }

    /**
     * Best effort: a null dir is skipped and any open or fsync failure is swallowed, since the
     * rename has already taken effect.
     */
    public static void syncDirectory(File dir) {
        if (dir != null) {
            try {
                FileDescriptor fd = Os.open(dir.getAbsolutePath(), OsConstants.O_RDONLY, 0);

                try {
                    Os.fsync(fd);
                } finally {
                    Os.close(fd);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns false when the resolver yields no stream. Open errors such as FileNotFoundException
     * or SecurityException propagate, so callers can map them to distinct statuses.
     */
    public final boolean copyUriToFile(Uri uri, File dst) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) return false;

        try {
            FileOutputStream outputStream = new FileOutputStream(dst);

            try {
                ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
            } catch (Throwable th) {
                CloseableKt.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
        } catch (Throwable th) {
            CloseableKt.closeFinally(inputStream, th);
            throw th;
        }
        inputStream.close();

        return true;
    }

    /**
     * Overwrites the URI content with src using mode wt (write and truncate). Every failure,
     * including the open, becomes false; callers use it to write the backup back.
     */
    public final boolean copyFileToUri(Uri uri, File src) {
        OutputStream output;
        try {
            output = context.getContentResolver().openOutputStream(uri, "wt");
            if (output == null) return false;
        } catch (Exception e2) {
            return false;
        }

        try {
            try {
                FileInputStream inputStream = new FileInputStream(src);

                try {
                    ByteStreamsKt.copyTo(inputStream, output, 8192);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(inputStream, th);
                    throw th;
                }
                inputStream.close();
            } catch (Throwable th) {
                CloseableKt.closeFinally(output, th);
                throw th;
            }

            output.close();
            return true;
        } catch (Exception e2) {
            return false;
        }
    }

    /**
     * Turns a TagEdit into a TagWriteSpec with cover mode 0 (keep), 1 (remove) or 2 (replace, with
     * bytes and MIME type). A replacement is read fully into memory. A missing file, a size
     * outside 1 to 31457280 bytes or an unrecognised format throws IllegalArgumentException, which
     * saveTags maps to 5.
     */
    public static TagWriteSpec loadCover(TagEdit edit) throws IOException {
        CoverEdit cover = edit.cover;


        if (cover.equals(KeepCover.INSTANCE)) {
            return new TagWriteSpec(edit.tags, edit.removedKeys, 0, null, null);
        } else if (cover.equals(RemoveCover.INSTANCE)) {
            return new TagWriteSpec(edit.tags, edit.removedKeys, 1, null, null);
        } else if (cover instanceof ReplaceCover) {
            File f = new File(((ReplaceCover) cover).imagePath);
            if (!f.isFile()) {
                throw new IllegalArgumentException("cover not a file");
            } else {
                long size = f.length();
                // Example: a 0-byte file, or one of 31457281 bytes or more, is rejected.
                if (!(size >= 1L) || !(size < 31457281L)) {
                    throw new IllegalArgumentException("cover size out of range");
                } else {
                    byte[] bytes;

                    FileInputStream inputStream = new FileInputStream(f);

                    try {
                        // The length is read again because the file may change between the size
                        // check and the read.
                        long length = f.length();
                        if (length > 2147483647L) {
                            throw new OutOfMemoryError("File " + f + " is too big (" + length + " bytes) to fit in memory.");
                        }

                        int fileSize = (int) length;
                        bytes = new byte[fileSize];
                        int offset = 0;
                        int remaining = fileSize;

                        // read may return fewer bytes than asked, so this loops until the buffer
                        // is full or the stream ends.
                        while (remaining > 0) {
                            int read = inputStream.read(bytes, offset, remaining);
                            if (read < 0) {
                                break;
                            }

                            remaining -= read;
                            offset += read;
                        }

                        // The stream ended early, so the array is trimmed to the bytes read.
                        // Example: length 1000 with 600 read gives a 600-byte array.
                        if (remaining > 0) {
                            bytes = Arrays.copyOf(bytes, offset);
                        } else {
                            // the file grew while reading: append whatever follows
                            int extra = inputStream.read();
                            if (extra != -1) {
                                // Collects the bytes past the measured length, starting with the
                                // extra byte already read.
                                ExposedByteArrayOutputStream overflow = new ExposedByteArrayOutputStream(8193);
                                overflow.write(extra);
                                ByteStreamsKt.copyTo(inputStream, overflow, 8192);
                                int total = overflow.size() + fileSize;
                                // An int overflow of the sum shows up as a negative total.
                                if (total < 0) {
                                    throw new OutOfMemoryError("File " + f + " is too big to fit in memory.");
                                }

                                byte[] buffer = overflow.getBuffer();
                                bytes = Arrays.copyOf(bytes, total);
                                System.arraycopy(buffer, 0, bytes, fileSize, overflow.size());
                            }
                        }
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(inputStream, th);
                        throw th;
                    }
                    inputStream.close();

                    String mime = null;

                    // The format is detected from leading signature bytes only, in the order JPEG,
                    // PNG, WebP, GIF; each check first ensures the array holds the bytes it
                    // inspects.
                    if (bytes.length >= 3 && bytes[0] == -1 && bytes[1] == -40 && bytes[2] == -1) {
                        mime = "image/jpeg";
                    } else {
                        int byteCount = bytes.length;

                        if (byteCount >= 8 && bytes[0] == -119 && bytes[1] == 80 && bytes[2] == 78 && bytes[3] == 71) {
                            mime = "image/png";
                        } else {
                            byteCount = bytes.length;

                            if (byteCount >= 12 && bytes[0] == 82 && bytes[1] == 73 && bytes[2] == 70 && bytes[3] == 70
                                    && bytes[8] == 87 && bytes[9] == 69 && bytes[10] == 66 && bytes[11] == 80) {
                                mime = "image/webp";
                            } else {
                                byteCount = bytes.length;
                                if (byteCount >= 6 && bytes[0] == 71 && bytes[1] == 73 && bytes[2] == 70) {
                                    mime = "image/gif";
                                }
                            }
                        }
                    }

                    if (mime != null) {
                        return new TagWriteSpec(edit.tags, edit.removedKeys, 2, bytes, mime);
                    } else {
                        throw new IllegalArgumentException("unknown image format");
                    }
                }
            }
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Status 100 when the file is not a regular file or the URI cannot be opened, 101 on
     * SecurityException, 4 on other errors and 5 for unsupported input. URI content is read from a
     * temp copy that is always deleted.
     */
    public final TagReadResult readTags(String input) {
        TagSource source = resolveSource(input);
        if (source instanceof FileSource) {
            if (!((FileSource) source).file.isFile()) {
                return errorResult(100);
            } else {
                try {
                    return TagLibNative.INSTANCE.readTags(openFd(((FileSource) source).file));
                } catch (SecurityException security) {
                    return errorResult(101);
                } catch (Exception ex) {
                    return errorResult(4);
                }
            }
        } else if (source instanceof UriSource) {
            Uri uri = ((UriSource) source).uri;

            File tmp = this.createTempFile("read");
            try {
                boolean ok;
                try {
                    ok = copyUriToFile(uri, tmp);
                } catch (SecurityException se) {
                    return errorResult(101);
                } catch (FileNotFoundException fnf) {
                    return errorResult(100);
                } catch (Exception ex) {
                    return errorResult(4);
                }

                // A null stream from the resolver also yields 100.
                return ok ? TagLibNative.INSTANCE.readTags(openFd(tmp)) : errorResult(100);
            } finally {
                tmp.delete();
            }
        }

        if (source instanceof UnsupportedSource) {
            return errorResult(5);
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Edits a local working copy, keeps a byte copy as backup, and opens the URI for a truncating
     * write only once the edited copy re-reads cleanly. After writing, the content is pulled back
     * through the resolver and re-read. If that check or a later step fails, the backup is written
     * back, giving 4; if even that fails, the result is 103 with the backup moved to a recovery
     * path.
     */
    public final TagWriteResult writeTagsToUri(Uri uri, TagWriteSpec spec) {
        File work = this.createTempFile("work");
        File bak = this.createTempFile("backup");

        // set once the content behind the uri is being overwritten; later failures write the backup back
        boolean restoreNeeded = false;
        // set when the backup could not be written back; it is then kept for recovery
        boolean keepBackup = false;

        try {
            boolean copied;
            try {
                copied = copyUriToFile(uri, work);
            } catch (SecurityException se) {
                return new TagWriteResult(101, null, null);
            } catch (FileNotFoundException fnf) {
                return new TagWriteResult(100, null, null);
            } catch (Exception ex) {
                return new TagWriteResult(4, null, null);
            }

            if (!copied) {
                return new TagWriteResult(100, null, null);
            }

            copyFile(work, bak);

            TagLibNative tagLib = TagLibNative.INSTANCE;
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(work, ParcelFileDescriptor.MODE_READ_WRITE);
            int code = tagLib.writeTags(pfd.detachFd(), spec.tags, spec.removedKeys, spec.coverMode, spec.coverData,
                    spec.coverMime);
            if (code != 0 && code != 3) return new TagWriteResult(code, null, null);

            // This check must come before the wt open below, which truncates the original, so a
            // bad copy is caught while the URI is untouched.
            if (tagLib.readTags(openFd(work)).status != 0) return new TagWriteResult(4, null, null);

            OutputStream output = null;
            try {
                output = this.context.getContentResolver().openOutputStream(uri, "wt");
            } catch (SecurityException se) {
                throw se;
            } catch (Exception e) {
                // any other failure leaves output null and is reported below
            }

            // 102 means no output stream was obtained; the original content is still untouched.
            if (output == null) {
                return new TagWriteResult(102, null, null);
            }

            // From here the URI content may be partly overwritten, so any failure must restore it
            // from bak.
            restoreNeeded = true;

            try {
                FileInputStream inputStream = new FileInputStream(work);

                try {
                    ByteStreamsKt.copyTo(inputStream, output, 8192);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(inputStream, th);
                    throw th;
                }
                inputStream.close();
            } catch (Throwable th) {
                CloseableKt.closeFinally(output, th);
                throw th;
            }

            output.close();

            // read the written content back to check it
            File verify = this.createTempFile("verify");

            TagReadResult result = null;
            try {
                try {
                    if (!this.copyUriToFile(uri, verify)) {
                        result = errorResult(100);
                    }
                } catch (SecurityException se) {
                    result = errorResult(101);
                } catch (FileNotFoundException fnf) {
                    result = errorResult(100);
                } catch (Exception ex) {
                    result = errorResult(4);
                }

                if (result == null) {
                    // verify has an absolute path, so readTags takes the file branch.
                    result = this.readTags(verify.getAbsolutePath());
                }
            } finally {
                verify.delete();
            }

            if (result.status != 0) {
                boolean restored = this.copyFileToUri(uri, bak);
                keepBackup = !restored;

                // 103 carries the backup's location so the original can be recovered; keepBackup
                // stops the finally block from deleting it.
                return !restored ? new TagWriteResult(103, null, backupFile(bak)) : new TagWriteResult(4, null, null);
            }

            return new TagWriteResult(code, result, null);
        } catch (Exception e) {
            // Before the overwrite starts, a failure just reports 101 or 4, with the original
            // unchanged.
            if (!restoreNeeded) {
                return new TagWriteResult(e instanceof SecurityException ? 101 : 4, null, null);
            }

            boolean restored = this.copyFileToUri(uri, bak);
            keepBackup = !restored;

            return !restored ? new TagWriteResult(103, null, backupFile(bak)) : new TagWriteResult(4, null, null);
        } finally {
            // work is always removed; bak survives only when it could not be written back, and
            // backupFile may already have moved it.
            work.delete();
            if (!keepBackup) {
                bak.delete();
            }
        }
    }

    /**
     * Names are kept apart by nanoTime; the file itself is not created here.
     */
    public final File createTempFile(String label) {
        return new File(this.cacheDir, label + "." + System.nanoTime() + ".tmp");
    }

    /**
     * Moves src into files/audiotags/recovery, out of the cache directory the system may clear,
     * falling back to copy and delete when rename fails. If that also fails, src's own path is
     * returned, so the caller still gets a location.
     */
    public final String backupFile(File src) {
        File backupDir = new File(this.context.getFilesDir(), "audiotags/recovery");
        backupDir.mkdirs();

        File backup = new File(backupDir, "recovery." + System.nanoTime() + ".bak");

        try {
            if (!src.renameTo(backup)) {
                copyFile(src, backup);
                src.delete();
            }

            return backup.getAbsolutePath();
        } catch (Exception ex) {
            return src.getAbsolutePath();
        }
    }

    public final TagReadResult readTagsLocked(String path) {
        // Masking the sign bit keeps the index non-negative. Example: a hash of 70 with 32 stripes
        // picks lock 6.
        int hash = canonicalPathOf(path).hashCode() & 0x7fffffff;
        ReentrantLock[] locks = this.locks;
        Lock lock = locks[hash % locks.length];
        lock.lock();

        try {
            return this.readTags(path);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Results keep input order, one per path. An empty input returns an empty list without touching the
     * executor.
     */
    public final List<TagReadResult> readTagsBatch(List<String> paths) {
        if (paths.isEmpty()) {
            return Collections.emptyList();
        }

        ArrayList futures = new ArrayList<>(paths.size());
        Iterator iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = (String) iterator.next();

            // Each task takes its path's stripe lock, so a batch read cannot overlap a save on the
            // same file.
            futures.add(this.executor.getValue().submit(() -> readTagsLocked(path)));
        }

        ArrayList<TagReadResult> results = new ArrayList<>(futures.size());

        int index = 0;
        Iterator futureIterator = futures.iterator();

        while (futureIterator.hasNext()) {
            Future future = (Future) futureIterator.next();

            // Once the caller is interrupted, the current and all later futures are cancelled and
            // filled with status 4, keeping one result per path.
            if (Thread.currentThread().isInterrupted()) {
                // cancel this and all remaining lookups
                int size = futures.size();
                for (; index < size; index++) {
                    ((Future) futures.get(index)).cancel(true);
                    results.add(errorResult(4));
                }
                break;
            }

            TagReadResult result;
            try {
                result = (TagReadResult) future.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the next iteration takes the cancel branch above.
                Thread.currentThread().interrupt();

                future.cancel(true);
                result = errorResult(4);
            } catch (Exception e) {
                // An ExecutionException or a cancellation becomes status 4 for that path only.
                result = errorResult(4);
            }

            results.add(result);
            index++;
        }

        return results;
    }

    /**
     * Holds the path's stripe lock for the whole operation, serializing it with readTagsLocked and
     * other saves on that path.
     */
    public final TagWriteResult saveTags(String path, TagEdit edits) {
        int hash = canonicalPathOf(path).hashCode();
        ReentrantLock lock = this.locks[(hash & 0x7fffffff) % this.locks.length];

        lock.lock();

        TagWriteResult result;
        try {
            // An edit with no tags, no removals and the cover kept writes nothing; it re-reads and
            // returns the current tags, or null data with the failing status.
            if (edits.tags.isEmpty() && edits.removedKeys.length == 0 && edits.cover.equals(KeepCover.INSTANCE)) {
                TagReadResult readResult = this.readTags(path);
                result = new TagWriteResult(readResult.status, readResult.status != 0 ? null : readResult, null);
            } else {
                TagWriteSpec spec;
                try {
                    spec = loadCover(edits);
                } catch (IllegalArgumentException illegal) {
                    return new TagWriteResult(5, null, null);
                } catch (SecurityException security) {
                    return new TagWriteResult(101, null, null);
                } catch (Exception ex) {
                    return new TagWriteResult(4, null, null);
                }

                TagSource source = resolveSource(path);

                if (source instanceof FileSource) {
                    result = writeTags(((FileSource) source).file, spec);
                } else if (source instanceof UriSource) {
                    result = writeTagsToUri(((UriSource) source).uri, spec);
                } else if (source instanceof UnsupportedSource) {
                    result = new TagWriteResult(5, null, null);
                } else {
                    throw new NoWhenBranchMatchedException();
                }
            }
        } finally {
            lock.unlock();
        }

        return result;
    }

    public static TagSource resolveSource(String path) {
        if (path.startsWith("content://")) {
            return new UriSource(Objects.requireNonNull(Uri.parse(path)));
        } else {
            if (path.startsWith("file://")) {
                String uriPath = Uri.parse(path).getPath();
                String filePath = "";
                if (uriPath != null) {
                    filePath = uriPath;
                }

                return new FileSource(new File(filePath));
            } else {
                return path.startsWith("/") ? new FileSource(new File(path)) : UnsupportedSource.INSTANCE;
            }
        }

    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
