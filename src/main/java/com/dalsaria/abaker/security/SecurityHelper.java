/*
 * Writes and reads the .pub container: a fixed 512-byte text header followed by a cipher-processed
 * body. convertToPubFile and createPubFile write a header through Metadata.createMetadata and then
 * the body. getPubFile reads the header back on a worker thread and uses its fileType and
 * encryptVersion keys to choose how the body is decoded. It then hands a PubFile to the callback.
 * Chunk sizes on both sides come from CipherManager.getCipherBufferLimit, and the header size is
 * shared through METADATA_BUFFER.
 */
package com.dalsaria.abaker.security;

import android.net.Uri;

import com.dalsaria.abaker.NewsstandApplication;
import com.dalsaria.abaker.security.cipher.CipherCode;
import com.dalsaria.abaker.security.cipher.CipherManager;
import com.dalsaria.abaker.security.pubFile.Callback;
import com.dalsaria.abaker.security.pubFile.PubFile;
import com.dalsaria.abaker.security.pubFile.PubFileBuilder;
import com.dalsaria.abaker.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class SecurityHelper {

    /**
     * Security file format:
     * 1. metadata: START 512 byte end
     * 2. File start -> end
     */

    private static class Metadata {

        /**
         * Each key is written as the key, a colon, the value and a newline, and the readers below
         * search for the same key followed by a colon.
         */
        private final static String METADATA_KEY_CONTENT_HASH_CODE  = "contentHashCode";
        private final static String METADATA_KEY_FILE_TYPE          = "fileType";
        private final static String METADATA_KEY_CIPHER_CODE        = "cipherCode";
        private final static String METADATA_KEY_ENCRYPT_VERSION    = "encryptVersion";

        /**
         * Serializes the four keys into a zero-filled 512-byte array. Text beyond 512 bytes is cut
         * off, and shorter text leaves trailing zero bytes. For example, PDF with the default
         * cipher and version 1 gives contentHashCode:0, fileType:pdf, the cipher name and
         * encryptVersion:1, each on its own line.
         */
        private static byte[] createMetadata(int contentHashCode, EncryptFileType fileType, CipherCode cipherCode, int encryptVersion) {
            byte[] result = new byte[METADATA_BUFFER];

            String str = METADATA_KEY_CONTENT_HASH_CODE + ":" + contentHashCode +"\n";
            str += METADATA_KEY_FILE_TYPE + ":" + fileType.getName() + "\n";
            str += METADATA_KEY_CIPHER_CODE + ":" + cipherCode.getName() + "\n";
            str += METADATA_KEY_ENCRYPT_VERSION + ":" + encryptVersion + "\n";

            try {
                byte[] bytes = str.getBytes(StandardCharsets.UTF_8.name());

                // Copies byte by byte and stops at the array end, so an overlong header can never
                // exceed the fixed size.
                for (int i = 0; i < bytes.length; i++) {
                    if(i < result.length) {
                        result[i] = bytes[i];
                    } else {
                        break;
                    }
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * Each reader finds its key, takes the text up to the next newline and parses it, so
         * trailing zero bytes after the last newline never reach the parse. Any exception, for
         * instance from a missing newline, is swallowed and the default comes back, which is 0
         * here.
         */
        private static int getContentHashCode(String value) {
            int result = 0;

            try{
                String key = METADATA_KEY_CONTENT_HASH_CODE + ":";
                // If the key is absent, indexOf gives -1, so the start lands at key length minus
                // one and the slice is whatever text follows there.
                int index = value.indexOf(key) + key.length();
                int lastIndex = value.indexOf("\n", index);
                String valueStr = value.substring(index, lastIndex);

                result = Integer.parseInt(valueStr);
            } catch (Exception e) {
                //Do nothing
            }

            return result;
        }

        /**
         * Returns null when the value is neither html nor pdf, or cannot be read.
         */
        private static EncryptFileType getFileType(String value) {
            EncryptFileType result = null;

            try{
                String key = METADATA_KEY_FILE_TYPE + ":";
                int index = value.indexOf(key) + key.length();
                int lastIndex = value.indexOf("\n", index);
                String valueStr = value.substring(index, lastIndex);

                result = EncryptFileType.getFileType(valueStr);
            } catch (Exception e) {
                //Do nothing
            }

            return result;
        }

        /**
         * Returns null when no cipher name can be read; CipherCode.getCipherCode decides which
         * names match.
         */
        private static CipherCode getCipherCode(String value) {
            CipherCode result = null;

            try{
                String key = METADATA_KEY_CIPHER_CODE + ":";
                int index = value.indexOf(key) + key.length();
                int lastIndex = value.indexOf("\n", index);
                String valueStr = value.substring(index, lastIndex);

                result = CipherCode.getCipherCode(valueStr);
            } catch (Exception e) {
                //Do nothing
            }

            return result;
        }

        /**
         * Returns 0 when unreadable, a value that getPubFile's version switch has no case for.
         */
        private static int getEncryptVersion(String value) {
            int result = 0;

            try{
                String key = METADATA_KEY_ENCRYPT_VERSION + ":";
                int index = value.indexOf(key) + key.length();
                int lastIndex = value.indexOf("\n", index);
                String valueStr = value.substring(index, lastIndex);

                result = Integer.parseInt(valueStr);
            } catch (Exception e) {
                //Do nothing
            }

            return result;
        }
    }

    /**
     * Header length of a .pub file.
     */
    private static final int METADATA_BUFFER = 512;

    /**
     * Returns at once; the work runs on a new thread and the callback is invoked on that thread.
     * Because it sits in finally, it fires exactly once on every path, including the early returns
     * below.
     */
    public static void getPubFile(final String filePath, final Callback callback) throws IOException {
        // All file I/O and decoding happen on this thread; the caller gets the result only through
        // the callback.
        new Thread() {
            public void run() {
                PubFileBuilder pubFileBuilder = new PubFileBuilder();

                FileInputStream fileInputStream = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                FileOutputStream fileOutputStream = null;

                try {
                    // Only hierarchical URIs such as file paths go on. An opaque one returns early
                    // with nothing set on the builder, leaving the outcome to build().
                    Uri uri = Uri.parse(filePath);
                    if (uri == null || (!uri.isHierarchical())) {
                        return;
                    }

                    pubFileBuilder.setPath(uri.toString());
                    File file = new File(uri.getPath());

                    fileInputStream = new FileInputStream(file);
                    byte[] metadata = new byte[METADATA_BUFFER];
                    // The first 512 bytes are the header; after this read the stream sits at the
                    // start of the body.
                    fileInputStream.read(metadata);
                    // The header is turned into text with the platform default charset before the
                    // key lookups.
                    String metadataStr = new String(metadata);

                    byte[] bytes = new byte[CipherManager.getCipherBufferLimit()];
                    // The type comes from the header, not from the file name. A header without a
                    // known type reads as a failure.
                    EncryptFileType fileType = Metadata.getFileType(metadataStr);
                    if (fileType == null) {
                        return;
                    }
                    switch(fileType) {
                        case HTML: {
                            pubFileBuilder.setEncryptFileType(EncryptFileType.HTML);

                            byteArrayOutputStream = new ByteArrayOutputStream();
                            // HTML bodies are decoded in full, chunk by chunk. Each full buffer
                            // goes to CipherManager.decode with the header's cipher code, and only
                            // the first length bytes of the result are kept. A short last chunk of
                            // 300 bytes therefore adds 300 bytes.
                            while (true) {
                                int length = fileInputStream.read(bytes, 0, bytes.length);
                                if (length == -1) {
                                    break;
                                }

                                byteArrayOutputStream.write(CipherManager.decode(bytes, Metadata.getCipherCode(metadataStr)), 0, length);
                            }

                            pubFileBuilder.setCipherCode(Metadata.getCipherCode(metadataStr));
                            // The decoded bytes are read as UTF-8, so the PubFile carries the HTML
                            // as a string.
                            pubFileBuilder.setData(new String(byteArrayOutputStream.toByteArray(), "UTF-8"));
                        } break;
                        case PDF: {
                            pubFileBuilder.setEncryptFileType(EncryptFileType.PDF);

                            // PDF handling depends on the header version. Only 1 is handled; any
                            // other value leaves the builder without data or cipher code.
                            int version = Metadata.getEncryptVersion(metadataStr);
                            switch(version) {
                                case 1: {
                                    // The decoded PDF goes to a uniquely named temp file in the
                                    // app cache directory, and with a null suffix its name ends in
                                    // .tmp. The PubFile points at that file instead of holding the
                                    // bytes.
                                    File tempPdf = File.createTempFile("pdfCache.pdf", null, NewsstandApplication.getCacheDirFile());
                                    fileOutputStream = new FileOutputStream(tempPdf);

                                    byte[] encodeBytes = new byte[CipherManager.getCipherBufferLimit()];
                                    // A file with no content after the header gives -1 and an
                                    // empty PDF.
                                    int length = fileInputStream.read(encodeBytes);
                                    if (length > 0) {
                                        // Only this first chunk is decoded, with the default
                                        // cipher code, matching convertToPubFile, which encodes
                                        // only its first chunk.
                                        fileOutputStream.write(
                                                CipherManager.decode(encodeBytes, CipherManager.getDefaultCipherCode())
                                                , 0, length);
                                    }

                                    // The rest of the body is copied through unchanged.
                                    while(true) {
                                        length = fileInputStream.read(bytes, 0, bytes.length);
                                        if(length == -1) {
                                            break;
                                        }

                                        fileOutputStream.write(bytes, 0, length);
                                    }

                                    // The stream is flushed here and closed in finally, before the
                                    // callback runs.
                                    fileOutputStream.flush();
                                    pubFileBuilder.setCipherCode(Metadata.getCipherCode(metadataStr));
                                    pubFileBuilder.setData(tempPdf);
                                } break;
                            }
                        } break;
                    }
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Every stream is closed before build and the callback, so the temp PDF is
                    // complete when the receiver opens it.
                    try {
                        if(fileInputStream != null) {
                            fileInputStream.close();
                        }

                        if(byteArrayOutputStream != null) {
                            byteArrayOutputStream.close();
                        }

                        if(fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    PubFile pubFile = null;
                    try{
                        // A build exception is logged and turned into a null PubFile, which the
                        // callback reports as false.
                        pubFile = pubFileBuilder.build();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    callback.response(pubFile != null ? true : false, pubFile);
                }
            }
        }.start();
    }

    /**
     * Encrypts a zip entry's stream into a .pub file. Unlike convertToPubFile, every chunk passes
     * through CipherManager.encode with the default cipher, keeping length bytes of each. The
     * whole body is held in memory, then written after a 512-byte header with hash 0 and version 1
     * in one FileUtils call.
     */
    public static void createPubFile(File toFile, ZipArchiveInputStream fromStream, EncryptFileType fileType) throws IOException {
        Log.d("SecurityHelper", toFile.getAbsolutePath());

        // Creates any missing parent directories, since the target can sit in subfolders.
        toFile.getParentFile().mkdirs();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[CipherManager.getCipherBufferLimit()];
        while (true) {
            // The zip stream reports -1 at the end of its current entry, so only that entry is
            // copied.
            int length = fromStream.read(bytes, 0, bytes.length);
            if(length == -1) {
                break;
            }

            byteArrayOutputStream.write (CipherManager.encode(bytes, CipherManager.getDefaultCipherCode()), 0, length);
        }

        byte[] fileData = byteArrayOutputStream.toByteArray();
        byte[] metadata = Metadata.createMetadata(0, fileType, CipherManager.getDefaultCipherCode(), 1);

        // Header first, body second, because getPubFile reads the first 512 bytes as the header.
        ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();
        _byteArrayOutputStream.write(metadata);
        _byteArrayOutputStream.write(fileData);
        FileUtils.writeByteArrayToFile(toFile, _byteArrayOutputStream.toByteArray());
        _byteArrayOutputStream.close();
    }

    /**
     * Converts a plain file on disk into a .pub beside it, streaming rather than buffering. It
     * writes the header, then the first chunk encoded with the default cipher, then the remaining
     * bytes as they are.
     */
    public static void convertToPubFile(File file, EncryptFileType fileType) throws IOException {
        // A .pub input is refused with IllegalArgumentException, so a converted file is never
        // wrapped twice.
        if(file.getName().endsWith(".pub")) {
            throw new IllegalArgumentException("content file has .pub format");
        }

        // The target name swaps .html or .pdf for .pub, so issue.pdf becomes issue.pub in the same
        // folder; an existing file of that name is overwritten.
        File toFile = new File(file.getParent(),  SecurityWraper.getPath(file.getName()));

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;

        byte[] bytes = new byte[CipherManager.getCipherBufferLimit()];

        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(toFile);

            fileOutputStream.write(
                    Metadata.createMetadata(0, fileType, CipherManager.getDefaultCipherCode(), 1)
            );

            byte[] encodeBytes = new byte[CipherManager.getCipherBufferLimit()];
            // Only this first chunk is encoded; the loop below copies the rest unchanged, the
            // layout getPubFile reads for version 1. An empty source gives -1 and a header alone.
            int length = fileInputStream.read(encodeBytes);
            if (length > 0) {
                fileOutputStream.write(CipherManager.encode(encodeBytes, CipherManager.getDefaultCipherCode()), 0, length);
            }

            while (true) {
                length = fileInputStream.read(bytes, 0, bytes.length);
                if (length == -1) {
                    break;
                }

                fileOutputStream.write (bytes, 0, length);
            }
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is caught before IOException, its superclass, and is rethrown
            // without deleting toFile.
            ex.printStackTrace();
            throw ex;
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write leaves no truncated copy behind, and the caller gets the error.
            toFile.delete();
            throw e;
        } finally {
            // Closes the target, then the source. Any exception here, including one from a stream
            // that was never opened, is printed and not rethrown.
            try {
                fileOutputStream.close();
                fileInputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
