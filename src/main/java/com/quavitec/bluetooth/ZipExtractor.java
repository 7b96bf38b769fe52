/*
 * Extracts a zip archive into a destination directory, which is created when the object is built.
 * unzip reads entries one at a time and skips any whose canonical path falls outside the
 * destination. It creates folders for directory entries and for file parents, and copies file data
 * in 4096-byte blocks.
 */
package com.quavitec.bluetooth;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    private String zipPath;
    private String destDir;

    public ZipExtractor(String zipPath, String destDir) {

        this.zipPath = zipPath;
        this.destDir = destDir;
        ensureDirectory("");

    }

    private void ensureDirectory(String dirName) {

        // dirName is appended to destDir with no separator, so destDir needs a trailing separator:
        // "/data/out/" plus "a/" gives "/data/out/a/".
        File f = new File(destDir + dirName);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Returns false if the archive could not be read or an entry could not be written.
     */
    public boolean unzip() {

        try (FileInputStream fin = new FileInputStream(zipPath);
             ZipInputStream zin = new ZipInputStream(fin)) {
            ZipEntry zipEntry = null;
            String destPath = new File(destDir).getCanonicalPath();

            while((zipEntry = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + zipEntry.getName());
                // Skip entries that would land outside the target directory
                String entryPath = new File(destDir + zipEntry.getName()).getCanonicalPath();
                // The separator suffix stops a sibling such as /data/outside from matching
                // destPath /data/out by prefix alone.
                if (!entryPath.equals(destPath) && !entryPath.startsWith(destPath + File.separator)) {
                    continue;
                }
                if(zipEntry.isDirectory()) {
                    ensureDirectory(zipEntry.getName());
                } else {
                    // Archives need not hold an entry for each folder, so the parent is made here.
                    new File(destDir + zipEntry.getName()).getParentFile().mkdirs();
                    try (FileOutputStream fout = new FileOutputStream(destDir + zipEntry.getName())) {
                        byte[] buffer = new byte[4096];
                        int length;

                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive.
                        while ((length = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, length);
                            AppSettings.log("decompress","unziping the file....");
                        }

                        zin.closeEntry();
                    }

                }
            }
            return true;
        } catch (Exception e) {
            // One failing entry ends the whole extraction, and any files already written stay on
            // disk.
            Log.e("Decompress_exception", "unzip", e);
            return false;
        }
    }
}
