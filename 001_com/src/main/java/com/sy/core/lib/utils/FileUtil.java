/*
 * Copies a stream into a file through a temporary sibling that is synced and then renamed into
 * place. Deletes single files or whole directory trees by renaming each entry before removing it.
 * The delete path recurses depth first, so a directory is emptied before it is removed.
 */
package com.sy.core.lib.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * When isForce is false and the output already exists, returns true at once without reading
     * the stream. Otherwise it either returns true or throws IOException, and the temp file is
     * removed on every failure path.
     */
    public static boolean copyFile(InputStream is, File output, Boolean isForce) throws IOException {
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }

        if (output.exists() && !isForce) {
            return true;
        }

        // The temp name appends ".tmp." and System.nanoTime(), e.g. "a.bin.tmp.123456789". It sits
        // in the output's own directory, so the later renameTo stays within one directory.
        File tmp = (parent == null) ? new File(output.getAbsolutePath() + ".tmp." + System.nanoTime()) : new File(parent, output.getName() + ".tmp." + System.nanoTime());
        try {
            try (FileOutputStream fos = new FileOutputStream(tmp)) {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
                // Syncing forces the written bytes to storage before the rename, so the renamed
                // file does not carry data still held in buffers.
                fos.getFD().sync();
            }
        } catch (Throwable e) {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
            }
            tmp.delete();
            throw e;
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                tmp.delete();
                throw e;
            }
        }
        // The old target is deleted first because renameTo is not relied on to replace an existing
        // file. If the delete or the rename fails, the temp file is removed and an IOException is
        // thrown.
        if (output.exists() && isForce) {
            if (!output.delete()) {
                tmp.delete();
                throw new IOException("delete target file failed: " + output.getAbsolutePath());
            }
        }
        if (!tmp.renameTo(output)) {
            tmp.delete();
            throw new IOException("rename temp file failed: " + tmp.getAbsolutePath());
        }

        return true;
    }

    /**
     * Stops at the first child that cannot be deleted and returns false, leaving the rest of the
     * tree. An empty directory, or one whose listing is null, goes straight to deleteFileSafely.
     */
    public static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (null != files && files.length != 0) {
                for (File item : files) {
                    if (!delete(item)) {
                        return false;
                    }
                }
                return deleteFileSafely(file);
            } else {
                return deleteFileSafely(file);
            }
        } else {
            return deleteFileSafely(file);
        }
    }

    private static boolean deleteFileSafely(File file) {
        boolean deleted = false;
        if (file != null) {
            // Renames the entry to its parent path plus the current millisecond time, then deletes
            // that name. Returns true only if both steps succeed, and false for null.
            String tmpPath = file.getParent() + File.separator + System.currentTimeMillis();
            File tmp = new File(tmpPath);
            boolean renamed = file.renameTo(tmp);
            boolean tmpDeleted = tmp.delete();
            if (renamed && tmpDeleted) {
                deleted = true;
            }
        }
        return deleted;
    }

}
