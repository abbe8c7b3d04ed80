/*
 * Downloads one address to a local file and unpacks a zip archive into a folder.
 * writeOutByUriAndName streams the response into a ".part" file beside the target and renames it
 * into place only once the stream has been fully copied, so a failed transfer leaves any earlier
 * file as it was. unzipToTarget writes every entry under dir/folderName and refuses any entry
 * whose resolved path leaves that folder.
 */
package com.velreria;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fetches the files of an online update to local storage and unpacks the configuration zip.
 */
public class IoUtils {

    /**
     * Saves what the address serves as dir/name (the folder is made when missing). mode 1
     * replaces an existing file; other modes keep an existing one.
     */
    public void writeOutByUriAndName(URL url, String dir, String name, Context context, int mode) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, name);
        // With mode 1 an existing file is fetched again; with any other mode an existing file
        // means no network access at all.
        if (target.exists() && mode != 1) {
            return;
        }
        URLConnection con = url.openConnection();
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        // Asking for the response code sends the request; only 200 is accepted, so a redirect or
        // 206 also throws. Non-HTTP connections skip this check.
        if (con instanceof HttpURLConnection && ((HttpURLConnection) con).getResponseCode() != 200) {
            throw new IOException("HTTP " + ((HttpURLConnection) con).getResponseCode() + " " + url);
        }
        File part = new File(folder, name + ".part");
        try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (con instanceof HttpURLConnection) {
                ((HttpURLConnection) con).disconnect();
            }
        }
        // The old file is removed first because renaming onto an existing file can fail on some
        // file systems.
        if (target.exists()) {
            target.delete();
        }
        part.renameTo(target);
    }

    /** Unpacks the zip into dir/folderName; false when it can't be read. */
    public boolean unzipToTarget(String zipPath, String dir, String folderName) {
        if (zipPath == null || !new File(zipPath).exists()) {
            return false;
        }
        File folder = new File(dir, folderName);
        try (ZipFile zf = new ZipFile(zipPath)) {
            // The canonical form resolves "..", so entry "../x" under dir/out becomes dir/x.
            // Appending the separator keeps a sibling such as dir/out2 from passing the prefix
            // test.
            String canon = folder.getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(folder, entry.getName());
                if (!(target.getCanonicalPath() + File.separator).startsWith(canon + File.separator)) {
                    // Entries already extracted before a rejected one stay on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Zips may omit directory entries, so each file's parent chain is created here.
                // Existing files are overwritten.
                target.getParentFile().mkdirs();
                try (InputStream in = zf.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // An empty archive returns true without creating the folder.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
