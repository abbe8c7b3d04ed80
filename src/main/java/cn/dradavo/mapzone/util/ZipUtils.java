/*
 * Packs files into a zip archive and returns false, after printing the stack trace, when any
 * IOException occurs. Both public methods open a ZipOutputStream on the target and send every file
 * through add, which copies it into one entry; addDir walks folders recursively and builds
 * slash-separated entry names. Try-with-resources closes the zip stream on success and on failure
 * alike, and closing it is what finishes the archive.
 */
package cn.dradavo.mapzone.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a zip file: a list of files (each under its own name) or a whole folder (paths
 * relative to it). Returns false when the zip could not be written.
 */
public class ZipUtils {

    /**
     * Entries that are not regular files, such as folders or missing paths, are skipped without
     * notice. Two files with the same name give the same entry name, which ZipOutputStream rejects
     * with a ZipException, an IOException, so the method returns false.
     */
    public static boolean zipFileList(List<File> files, File zipFile) {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                if (file.isFile()) {
                    add(out, file, file.getName());
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A folder given as srcPath gets no entry of its own; its contents are stored relative to it,
     * so src/a/b.txt becomes the entry "a/b.txt".
     */
    public static boolean zip(String srcPath, String zipPath) {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (src.isFile()) {
                add(out, src, src.getName());
            } else {
                addDir(out, src, "");
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * listFiles returns null when dir cannot be listed. That case and an empty folder add nothing,
     * so empty subfolders do not appear in the zip.
     */
    private static void addDir(ZipOutputStream out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addDir(out, child, prefix + child.getName() + "/");
            } else {
                add(out, child, prefix + child.getName());
            }
        }
    }

    /**
     * putNextEntry opens the entry and closeEntry must end it before the next entry starts. The
     * loop copies 8 KB at a time until read reports the end of the file.
     */
    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
