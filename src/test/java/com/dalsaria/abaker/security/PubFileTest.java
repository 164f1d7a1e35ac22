/*
 * Round-trips issue content through the pub format. MagazineUnzipper.extract unpacks an issue zip,
 * deletes the zip, turns a1.html into a1.pub while Cover.html stays HTML, and rewrites book.json
 * to name the .pub. SecurityHelper.convertToPubFile does the same for a PDF.
 * SecurityHelper.getPubFile reads a .pub back through a callback, which the read helper turns into
 * a blocking call. The second test checks CipherManager on a long buffer, and checks that a file
 * with no type, or an empty converted PDF, reaches the callback without an uncaught exception.
 */
package com.dalsaria.abaker.security;

import com.dalsaria.abaker.AppTestBase;
import com.dalsaria.abaker.security.cipher.CipherCode;
import com.dalsaria.abaker.security.cipher.CipherManager;
import com.dalsaria.abaker.security.pubFile.PubFile;
import com.dalsaria.abaker.unzipper.MagazineUnzipper;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PubFileTest extends AppTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void pagesAndPdfsRoundTripThroughThePubFormat() throws Exception {
        // A page longer than one cipher buffer, with a character of two UTF-8 bytes across its end.
        StringBuilder body = new StringBuilder();
        while (body.length() < 8190) body.append("Zażółć gęślą jaźń. ");
        String page = "<html><body><a href='a2.html'>next</a><p>" + body + "</p></body></html>";
        File zip = temp.newFile("issue.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            String[][] entries = {{"book.json", "{\"orientation\":\"portrait\",\"contents\":[\"Cover.html\",\"a1.html\"]}"},
                    {"Cover.html", "<html><body>cover</body></html>"}, {"a1.html", page}};
            for (String[] entry : entries) {
                out.putNextEntry(new ZipEntry(entry[0]));
                out.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        File issue = new File(temp.getRoot(), "issue");
        MagazineUnzipper.extract(zip.getPath(), issue.getPath());
        assertFalse(zip.exists());
        // Sorting is needed because File.list returns names in no fixed order; the result shows
        // the zip gone and only a1.html replaced by a1.pub.
        assertEquals("[Cover.html, a1.pub, book.json]", Arrays.toString(sorted(issue.list())));
        assertTrue(FileUtils.readFileToString(new File(issue, "book.json"), "UTF-8").contains("\"a1.pub\""));
        // Read as UTF-8, the stored page must not contain its own text, so the body is not kept as
        // plain text.
        assertFalse(FileUtils.readFileToString(new File(issue, "a1.pub"), "UTF-8").contains("gęślą"));
        String shown = read(new File(issue, "a1.pub").getPath()).getContent();
        // The whole body must come back, including the two-byte character across the buffer
        // boundary.
        assertTrue(shown.contains(body));
        assertTrue(shown.contains("href='" + issue.getPath() + "/a2.html'"));

        byte[] pdf = new byte[20000];
        for (int i = 0; i < pdf.length; i++) pdf[i] = (byte) (i * 31);
        System.arraycopy("%PDF-1.4".getBytes(StandardCharsets.US_ASCII), 0, pdf, 0, 8);
        File plain = new File(issue, "issuepdf.pdf");
        FileUtils.writeByteArrayToFile(plain, pdf);
        SecurityHelper.convertToPubFile(plain, EncryptFileType.PDF);
        byte[] stored = FileUtils.readFileToByteArray(new File(issue, "issuepdf.pub"));
        // The stored file is exactly 512 bytes longer than the input: 20000 bytes become 20512, a
        // fixed 512-byte header plus a body of unchanged length.
        assertEquals(512 + pdf.length, stored.length);
        assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("%PDF"));
        PubFile pub = read(new File(issue, "issuepdf.pub").getPath());
        assertEquals(EncryptFileType.PDF, pub.getFileType());
        // The decoded file that getFile points to must match the original byte for byte.
        assertArrayEquals(pdf, FileUtils.readFileToByteArray(pub.getFile()));
    }

    @Test
    public void longBuffersAndFilesWithoutTypeOrContentReadWithoutErrors() throws Exception {
        byte[] bytes = new byte[9000];
        Arrays.fill(bytes, (byte) 'a');
        // Encoding and then decoding 9000 bytes with the same code must return the input
        // unchanged.
        assertArrayEquals(bytes, CipherManager.decode(CipherManager.encode(bytes, CipherCode.TYPE_ONE), CipherCode.TYPE_ONE));

        File untyped = temp.newFile("untyped.pub");
        // 600 zero bytes, with no file type in them; reading this must report failure (false)
        // without throwing.
        FileUtils.writeByteArrayToFile(untyped, new byte[600]);
        // newFile creates an empty file, so the PDF conversion sees zero bytes.
        File empty = temp.newFile("emptypdf.pdf");
        SecurityHelper.convertToPubFile(empty, EncryptFileType.PDF);
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        List<Boolean> results = new CopyOnWriteArrayList<>();
        for (String path : new String[]{untyped.getPath(), new File(temp.getRoot(), "emptypdf.pub").getPath()}) {
            // A one-slot queue hands the callback's thread to the test so it can wait for that
            // thread to end.
            BlockingQueue<Thread> reader = new ArrayBlockingQueue<>(1);
            SecurityHelper.getPubFile(path, (success, pubFile) -> {
                results.add(success);
                // Collects any exception the callback's thread throws after the callback returns,
                // which would otherwise only be printed.
                Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> errors.add(e));
                reader.add(Thread.currentThread());
            });
            // Waits up to 10 s for the callback, then joins its thread so that later errors are
            // recorded before the assertions run.
            reader.poll(10, TimeUnit.SECONDS).join(10000);
        }
        // Results follow loop order: the untyped file fails and the empty PDF succeeds.
        assertEquals("[false, true]", results.toString());
        assertEquals("[]", errors.toString());
    }

    private static PubFile read(String path) throws Exception {
        // The callback adds to a one-slot queue; poll returns null if no callback arrives within
        // 10 s.
        BlockingQueue<PubFile> result = new ArrayBlockingQueue<>(1);
        SecurityHelper.getPubFile(path, (success, pubFile) -> result.add(pubFile));
        return result.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Sorts in place and returns the same array.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }
}
