/*
 * Tests the archive helper on lesson packages built in memory. The zip bytes are written to
 * temporary files, then the tests check the summed entry size, the extracted bytes and the media
 * type parsed from the extracted index.xml. They also check that an entry reaching outside the
 * target folder, or an empty archive, is refused.
 */
package com.quavivik.ocs.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ZipHelperTest {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * The random generator is seeded with the size, so media(3000) gives the same bytes every time
     * and can be compared with the extracted index.dat.
     */
    static byte[] media(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * The top-level mediaType is always 0 and only the one nested in info carries the argument, so
     * the assertion at the end of the first test shows that the nested one is read.
     */
    static byte[] lessonXml(int mediaType) throws IOException {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><lesson><mediaType>0</mediaType>"
                + "<info><mediaType>" + mediaType + "</mediaType></info></lesson>").getBytes("UTF-8");
    }

    /** A lesson package: index.xml naming the media type, the media as index.dat, a picture in res/. */
    static byte[] lessonZip(int mediaType, int mediaSize) throws IOException {
        return zip("index.xml", lessonXml(mediaType), "index.dat", media(mediaSize),
                "res/", null, "res/p.png", new byte[]{1, 2, 3});
    }

    /**
     * Arguments alternate entry name and content. A null content leaves the entry empty, as for
     * the folder entry "res/". An odd count fails on entries[i + 1], and no arguments give an
     * archive with no entries.
     */
    static byte[] zip(Object... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the archive's trailing directory, so toByteArray is called
        // only after the try block.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                if (entries[i + 1] != null) {
                    zip.write((byte[]) entries[i + 1]);
                }
            }
        }
        return bytes.toByteArray();
    }

    /**
     * ZipHelper takes string paths, so the bytes go to a fresh file in the rule's folder and its
     * path is returned.
     */
    private String write(byte[] data) throws IOException {
        File file = mTemp.newFile();
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    @Test
    public void unzipsALessonPackageAndReadsItsMediaType() throws Exception {
        String zip = write(lessonZip(5, 3000));
        File dir = mTemp.newFolder("7", "11");

        // The size is the sum of the entry contents: the XML length, plus 3000 media bytes, plus 3
        // picture bytes, plus 0 for "res/".
        assertEquals(lessonXml(5).length + 3000 + 3, ZipHelper.getSizeFromZipFile(zip));
        ZipHelper.unzip(zip, dir.getPath());

        assertArrayEquals(media(3000), Files.readAllBytes(new File(dir, "index.dat").toPath()));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, "res/p.png").toPath()));
        assertEquals(5, ParseMediaType.getHJMediaType(dir + "/index.xml"));
    }

    @Test
    public void refusesEntriesOutsideTheFolderAndEmptyArchives() throws Exception {
        File dir = mTemp.newFolder("lesson");
        try {
            // "../evil.txt" resolves to the temporary root, the parent of lesson, so the check
            // below shows that nothing was written there before the IOException.
            ZipHelper.unzip(write(zip("../evil.txt", new byte[]{1})), dir.getPath());
            fail();
        } catch (IOException expected) {
            assertFalse(new File(mTemp.getRoot(), "evil.txt").exists());
        }
        try {
            // An archive with no entries is rejected with IllegalAccessException rather than
            // IOException.
            ZipHelper.unzip(write(zip()), dir.getPath());
            fail();
        } catch (IllegalAccessException expected) {
        }
    }
}
