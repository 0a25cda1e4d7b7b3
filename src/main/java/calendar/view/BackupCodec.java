/*
 * Turns a backup string back into JSON text. It Base64-decodes the input, skips the four prefix
 * bytes, gunzips the rest and decodes the result as UTF-8.
 */
package calendar.view;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Reads the backup file format: Base64 of a 4-byte little-endian length prefix and the gzip of
 * the UTF-8 JSON text.
 */
public final class BackupCodec {

    public static String decode(String base64) throws IOException {
        byte[] packed = Base64.decode(base64, Base64.DEFAULT);
        // The prefix is skipped; gzip itself marks where the data ends.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(packed, 4, packed.length - 4));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 at the end of the gzip data, so the loop gathers the whole text in 4 KB
        // chunks.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        in.close();
        // Decoding only after all bytes are gathered means a multi-byte character split across two
        // reads still comes out whole.
        return out.toString("UTF-8");
    }
}
