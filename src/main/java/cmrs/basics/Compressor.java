/*
 * Turns text into GZIP-compressed UTF-8 bytes, optionally rendered as lowercase hex, and turns
 * such bytes back into text. Both directions catch any IOException and log it instead of throwing
 * it.
 */
package cmrs.basics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses text to GZIP bytes (UTF-8) and back: the format of the
 * server's "xmlb" answers and of the responses in the cache.
 */
public class Compressor {

    private static final Logger LOG = Logger.getLogger(Compressor.class.getName());

    public static byte[] compress(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try-with-resources closes the GZIP stream before toByteArray runs, and closing is
        // what writes the GZIP trailer, so the returned bytes form a complete stream.
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            LOG.severe(ex.getMessage());
        }
        return bytes.toByteArray();
    }

    public static String compressToHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : compress(text)) {
            // A negative byte is formatted unsigned with two digits, so -1 gives "ff" and 31 gives
            // "1f".
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String decompress(byte[] data) {
        try (GZIPInputStream zip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOG.severe(ex.getMessage());
            // An empty result on failure cannot be told apart from decompressing empty text.
            return "";
        }
    }
}
