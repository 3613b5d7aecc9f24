/*
 * Encodes text as GZIP-compressed UTF-8 wrapped in Base64, and decodes that form back to text.
 */
package com.dradetor.mobile.library.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Codec of the FHC requests and answers: GZIP of the UTF-8 text, then Base64 without line breaks.
 */
public class ZipUtils {

    public static String gxzip(String s) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
        gzip.write(s.getBytes(StandardCharsets.UTF_8));
        // Closing writes the GZIP trailer, so the bytes are complete only after this call.
        gzip.close();
        return Base64.getEncoder().encodeToString(outputStream.toByteArray());
    }

    public static String gxunzip(String s) throws IOException {
        // Surrounding whitespace is trimmed first, because the basic Base64 decoder rejects it.
        InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s.trim())));
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((length = gzip.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }
        gzip.close();
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }
}
