/*
 * Zips a list of paths into the single target file fixed at construction. compressExe first checks
 * that each path exists and that their total size, counted through folders, is within the limit.
 * Only then does it make the target's folder and write entries. Each top-level path becomes an
 * entry under its own file name, with a folder's contents nested below it. A write failure deletes
 * the partial zip and throws UploadException.
 */
package com.lecloud.uploadservice.utils;

import com.lecloud.uploadservice.exception.UploadException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips files and folders into one file in a given folder, refusing more than a size limit. */
public class ZipCompressor {

    private final File mZipFile;

    public ZipCompressor(String dir, String fileName) {
        mZipFile = new File(dir, fileName);
    }

    /** Zips the given paths (files, or folders with all they hold); returns the zip's path. */
    public String compressExe(String[] paths, int maxBytes) throws UploadException {
        if (paths == null || paths.length == 0) {
            throw new UploadException("nothing to zip");
        }
        // Sums the uncompressed sizes before anything is written. For example, files of 600 and
        // 500 bytes with maxBytes 1000 give 1100 > 1000 and are refused. A total exactly equal to
        // the limit passes.
        long total = 0;
        for (String path : paths) {
            File file = new File(path);
            if (!file.exists()) {
                throw new UploadException("no such file: " + path);
            }
            total += sizeOf(file);
        }
        if (total > maxBytes) {
            throw new UploadException("files are larger than " + maxBytes + " bytes");
        }
        File dir = mZipFile.getParentFile();
        // Fails before opening the output if the folder is missing and cannot be created.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new UploadException("cannot create " + dir);
        }
        // FileOutputStream truncates an existing file at the target, so an earlier zip of the same
        // name is replaced.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(mZipFile))) {
            for (String path : paths) {
                File file = new File(path);
                // Two top-level paths with the same file name give the same entry name.
                // ZipOutputStream rejects the duplicate with a ZipException, which the catch below
                // turns into UploadException.
                add(zos, file, file.getName());
            }
        } catch (IOException e) {
            // Removes the half-written archive, so no broken zip is left at the target path.
            mZipFile.delete();
            throw new UploadException("cannot zip", e);
        }
        return mZipFile.getAbsolutePath();
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a folder it cannot read, and such a folder then counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void add(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // A folder gets its own entry ending in "/", so empty folders survive in the archive.
            // Names always use "/" whatever the platform separator.
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(zos, child, name + "/" + child.getName());
                }
            }
            return;
        }
        zos.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                zos.write(buf, 0, len);
            }
        }
        zos.closeEntry();
    }
}
