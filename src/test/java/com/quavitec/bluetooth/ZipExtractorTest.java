/*
 * Checks ZipExtractor on archives built on the fly. Nested folders are unpacked whether or not
 * they have entries of their own, and an entry whose name climbs out of the target is not written
 * beside it.
 */
package com.quavitec.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds an archive in the temporary folder in which each entry holds its own name as content,
     * so an extracted file can be checked by reading it back; returns the archive's path.
     */
    private String zip(String... names) throws Exception {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        return file.getPath();
    }

    @Test
    public void unzipsNestedFoldersAndRefusesEntriesOutsideTheTarget() throws Exception {
        // dest ends in a slash because the assertions build paths by appending entry names to it.
        String dest = tmp.getRoot() + "/out/";
        new ZipExtractor(zip("show/", "show/act1/", "show/act1/intro.mp3"), dest).unzip();
        assertEquals("show/act1/intro.mp3",
                new String(Files.readAllBytes(new File(dest + "show/act1/intro.mp3").toPath())));
        // Folders without entries of their own.
        new ZipExtractor(zip("encore/act2/bows.mp3", "encore/finale.mp3"), dest).unzip();
        assertEquals("encore/finale.mp3", new String(Files.readAllBytes(new File(dest + "encore/finale.mp3").toPath())));
        assertTrue(new File(dest + "encore/act2/bows.mp3").exists());

        // Resolved against dest, "../evil.mp3" would land in the temporary root, which is where
        // the check looks.
        new ZipExtractor(zip("../evil.mp3"), dest).unzip();
        assertFalse(new File(tmp.getRoot(), "evil.mp3").exists());
    }
}
