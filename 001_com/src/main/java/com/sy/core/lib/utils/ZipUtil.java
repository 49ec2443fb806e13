/*
 * Extracts ZIP entries into a directory in two ways. zipToFile copies only the .so files under one
 * folder prefix and keeps their full entry names. extractFolder copies everything under a prefix
 * with that prefix stripped. Both resolve each target to its canonical path and skip any entry
 * that would land outside the destination, and both report failure through the return value
 * instead of throwing.
 */
package com.sy.core.lib.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    /**
     * Returns true even when no entry matched. Returns false only if the directory cannot be
     * created or an exception occurs, in which case earlier files may already be written.
     */
    public static boolean zipToFile(File zipFile, String libName, String libPath) {
        try (ZipFile zip = new ZipFile(zipFile)) {
            File destDir = new File(libPath);
            if (!destDir.exists() && !destDir.mkdirs()) {
                Log.e("sy-sdk-hotfix", "ZipUtil create descDir failed---:" + libPath);
                return false;
            }

            // 规范化目标目录的绝对路径
            String destDirPath = destDir.getCanonicalPath();

            // The trailing slash keeps a prefix such as "lib/arm" from matching "lib/arm64/x.so".
            if (!libName.endsWith("/")) {
                libName = libName + "/";
            }


            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!name.startsWith(libName) || !name.endsWith(".so")) {
                    continue;
                }
                // The whole entry name is kept, so "lib/arm64-v8a/a.so" with libPath "/data/x"
                // goes to "/data/x/lib/arm64-v8a/a.so". Canonical paths resolve ".." segments, so
                // "lib/../../b.so" lands outside destDir and is skipped. The separator suffix
                // stops a sibling such as "/data/x2" from counting as inside "/data/x".
                File file = new File(destDir, name);
                // 规范化当前输出文件的绝对路径
                String filePath = file.getCanonicalPath();

                // 校验：确保输出文件必须位于 libPath 目录内部
                if (!filePath.startsWith(destDirPath + File.separator) && !filePath.equals(destDirPath)) {
                    Log.e("sy-sdk-hotfix", "ZipUtil 检测到路径穿越攻击，跳过: " + name);
                    continue; // 跳过当前条目
                }
                String outPath = file.getAbsolutePath();
                // The parent directory is cut at the last '/' of the absolute path, which matches
                // the separator used on Android.
                File parentOutDir = new File(outPath.substring(0, outPath.lastIndexOf('/')));
                if (!parentOutDir.exists()) {
                    parentOutDir.mkdirs();
                }
                File outFile = new File(outPath);
                // A directory already at the target path is left alone. An existing regular file
                // is truncated and overwritten by FileOutputStream.
                if (outFile.isDirectory()) {
                    continue;
                }
                Log.e("sy-sdk-hotfix", "ZipUtil outPath---:" + outPath);
                try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(outPath)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }

            return true;
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "ZipUtil error---:" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解压 ZIP 压缩包内指定文件夹的所有文件到目标目录
     *
     * @param zipFile   ZIP 压缩包文件
     * @param entryPath 压缩包内的文件夹路径（如 "libs/"、"assets/config/"）
     * @param destDir   目标解压目录
     * @return 成功解压的文件数量，失败返回 -1
     */
    public static int extractFolder(File zipFile, String entryPath, File destDir) {
        // Returns -1 for invalid arguments or on any exception, including a null entryPath.
        // Otherwise returns the number of regular files written, so 0 means nothing matched.
        if (zipFile == null || !zipFile.exists() || destDir == null) {
            Log.e("sy-sdk-hotfix", "ZipUtil extractFolder: 参数无效");
            return -1;
        }
        int count = 0;
        ZipFile zip = null;
        try {
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            String destDirPath = destDir.getCanonicalPath();
            zip = new ZipFile(zipFile);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // 检查文件是否在指定的文件夹路径下
                String normalizedEntryPath = entryPath.endsWith("/") ? entryPath : entryPath + "/";
                // Uses the same trailing-slash normalisation as zipToFile, so "assets/config" does
                // not match "assets/config2/...".
                if (!name.startsWith(normalizedEntryPath)) {
                    continue;
                }
                // 获取相对于文件夹的相对路径
                String relativePath = name.substring(normalizedEntryPath.length());
                // Example: entryPath "assets/config" and entry "assets/config/a/b.json" give
                // "a/b.json" under destDir. The folder entry itself gives "" and is skipped.
                if (relativePath.isEmpty()) {
                    continue;
                }
                // 构建目标文件
                File targetFile = new File(destDir, relativePath);
                // The canonical target must be destDir itself or lie under destDir plus a
                // separator; anything that resolves elsewhere through ".." is skipped.
                String targetPath = targetFile.getCanonicalPath();
                // 安全检查：防止路径穿越攻击
                if (!targetPath.startsWith(destDirPath + File.separator) && !targetPath.equals(destDirPath)) {
                    Log.e("sy-sdk-hotfix", "ZipUtil 检测到路径穿越攻击，跳过: " + name);
                    continue;
                }
                // Directory entries only create folders and are not counted.
                if (entry.isDirectory()) {
                    if (!targetFile.exists()) {
                        targetFile.mkdirs();
                    }
                } else {
                    // 确保父目录存在
                    File parentDir = targetFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    // 写入文件
                    try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(targetFile)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    count++;
                }
            }
            Log.i("sy-sdk-hotfix", "ZipUtil extractFolder: 解压 " + count + " 个文件从 " + entryPath);
            return count;
        } catch (Exception e) {
            Log.e("sy-sdk-hotfix", "ZipUtil extractFolder 异常: " + e.getMessage(), e);
            return -1;
        } finally {
            // The ZipFile is closed in finally because it is not opened in a try-with-resources
            // here; close errors are ignored.
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

}
