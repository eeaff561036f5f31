/*
 * Extracts every entry of a zip stream under a target directory and rejects entries whose resolved
 * path lands outside it. Progress is counted by wrapping the source stream, so each compressed
 * byte the zip reader pulls in advances task.mReadCount, capped at task.mFileSize. The task is
 * asked to publish after each entry, and once more after the read count is forced to the full
 * size.
 */
package com.neusoft.bs.newmedia.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 功能模块：<br>
 * 内容摘要：把书籍文件(.ygb, zip格式)解压到指定目录，并通过UpProgressTask回调进度<br>
 * 其他：无<br>
 */
public class UnZipUtils {

    /**
     * 解压.
     * @param inputStream 书籍文件
     * @param unZipPath 解压目录
     * @param task 进度回调
     */
    public static void unzip(InputStream inputStream, String unZipPath, final UpProgressTask task) throws IOException {
        File root = new File(unZipPath);
        // The trailing separator makes the prefix test exact, so a sibling folder such as "books2"
        // does not pass as being inside "books".
        String rootPath = root.getCanonicalPath() + File.separator;
        // available() is only an estimate of the total; flooring it at 1 keeps the total positive
        // even when the stream reports 0.
        task.mFileSize = Math.max(inputStream.available(), 1);
        task.mReadCount = 0;
        // 按已读的压缩字节计算进度
        ZipInputStream zipInputStream = new ZipInputStream(new FilterInputStream(inputStream) {
            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b != -1) {
                    // Capped at mFileSize, so an estimate that is too small never pushes progress
                    // past the total. Example: with a total of 1000, reads of 600 and 600 give 600
                    // and then 1000.
                    task.mReadCount = Math.min(task.mReadCount + 1, task.mFileSize);
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int count = super.read(buffer, offset, length);
                if (count > 0) {
                    task.mReadCount = Math.min(task.mReadCount + count, task.mFileSize);
                }
                return count;
            }
        });
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zipInputStream.getNextEntry()) != null) {
                // The name comes from the archive and may contain ".." parts; the canonical path
                // below resolves them before the prefix check.
                File file = new File(root, entry.getName());
                // 不允许解压到目录之外
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Entries can arrive without their directory entries, so missing parent
                    // folders are created first.
                    file.getParentFile().mkdirs();
                    FileOutputStream outputStream = new FileOutputStream(file);
                    try {
                        int count;
                        while ((count = zipInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, count);
                        }
                    } finally {
                        outputStream.close();
                    }
                }
                zipInputStream.closeEntry();
                task.ProgressPublish();
            }
            // Forces a final full-progress report however close the counted bytes got.
            task.mReadCount = task.mFileSize;
            task.ProgressPublish();
        } finally {
            // Closing the zip stream also closes the wrapped input stream.
            zipInputStream.close();
        }
    }
}
