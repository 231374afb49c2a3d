/*
 * Stores byte buffers as files in one existing directory, one file per long key, and holds a
 * separately replaceable snapshot value in memory. write2 and read2 map a key to its file through
 * fileFor. A key is written once, and later writes for it are ignored. clear resets the snapshot
 * to empty and deletes the stored files. close does the same and then removes the directory, after
 * which the instance has no place left to store files. Snapshot parsing and entry reading go to
 * Storage's default implementations.
 */
package cache;

import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.ArrayIteratorKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import storage.Fid;
import core.RawBlock;
import storage.Snapshot;
import storage.Storage;
import storage.Storages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.util.Iterator;

public final class FileCache implements Storage, AutoCloseable {
    public static final Companion Companion = new Companion(null);
    private final File directory;
    /**
     * Volatile so that a snapshot replaced by setSnapshot or clear is seen by other threads
     * calling getSnapshot.
     */
    private volatile Snapshot snapshot;

    public FileCache(File directory) {
        Intrinsics.checkNotNullParameter(directory, "directory");
        // The directory is never created here, so a missing one fails construction.
        if (!directory.exists()) {
            throw new IllegalArgumentException("Directory does not exists.");
        }
        this.directory = directory;
        this.snapshot = Storages.snapshotOf(Storages.emptySnapshot());
    }

    /**
     * Names the file by the key's hex digits. Key 255 gives "ff", and key -1 gives sixteen f
     * digits, because toHexString treats the value as unsigned.
     */
    private final File fileFor(long key) {
        return new File(this.directory, Long.toHexString(key));
    }

    @Override
    public Snapshot getSnapshot() {
        return this.snapshot;
    }

    public RawBlock parseSnapshot(byte[] bytes) throws IOException {
        return Storage.DefaultImpls.parseSnapshot(this, bytes);
    }

    public Fid readEntry(String name, String mimeType, InputStream inputStream) throws IOException {
        return Storage.DefaultImpls.readEntry(this, name, mimeType, inputStream);
    }

    public void setSnapshot(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.snapshot = Storages.snapshotOf(data);
    }

    @Override
    public void write2(long key, ByteBuffer data) throws IOException {
        Intrinsics.checkNotNullParameter(data, "data");
        File file = fileFor(key);
        // First write wins: an existing file for the key is kept as it is, even if the new data
        // differs.
        if (file.exists()) {
            return;
        }
        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // Writes from the buffer's current position and advances that position.
            Channels.newChannel(outputStream).write(data);
        } catch (Throwable th) {
            // close the stream, keeping the original failure, and drop the partial file so that
            // a later write of the key is not skipped
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(outputStream, th);
                file.delete();
            }
        }
        CloseableKt.closeFinally(outputStream, null);
    }

    @Override
    public ByteBuffer read2(long key) throws IOException {
        // A key with no file yields null rather than an exception.
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length at the moment the read begins.
        ByteBuffer buffer = ByteBuffer.allocateDirect((int) file.length());
        FileInputStream inputStream = new FileInputStream(file);
        try {
            // Reads into the buffer in one call, then rewinds it so the caller reads from position
            // zero.
            Channels.newChannel(inputStream).read(buffer);
            ((Buffer) buffer).rewind();
        } catch (Throwable th) {
            try {
                throw th;
            } finally {
                CloseableKt.closeFinally(inputStream, th);
            }
        }
        CloseableKt.closeFinally(inputStream, null);
        return buffer;
    }

    @Override
    public void close() {
        // Unlike clear, this also deletes the directory itself through FilesKt.deleteRecursively.
        clear();
        FilesKt.deleteRecursively(this.directory);
    }

    public final void clear() {
        // The snapshot is reset before any file is deleted.
        setSnapshot(Storages.emptySnapshot());
        Companion.deleteRecursively(this.directory);
    }

    public static final class Companion {
        /**
         * Deletes every file under dir at any depth, but the subdirectories and dir itself remain.
         * listFiles returns null when dir is not a directory or cannot be listed, and then nothing
         * happens.
         */
        public final void deleteRecursively(File dir) {
            Intrinsics.checkNotNullParameter(dir, "dir");
            File[] files = dir.listFiles();
            if (files != null) {
                Iterator iterator = ArrayIteratorKt.iterator(files);
                while (iterator.hasNext()) {
                    File file = (File) iterator.next();
                    if (file.isDirectory()) {
                        Intrinsics.checkNotNull(file);
                        deleteRecursively(file);
                        continue;
                    }
                    file.delete();
                }
            }
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

}
