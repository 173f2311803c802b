/*
 * Stream helper that copies an input stream to an output stream in 8 KB chunks until read returns
 * -1.
 */
package app.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AdPlacement {
    /** Copies the whole input to the output, then closes both. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        // try-with-resources closes output first, then input, even when a read or a write throws.
        try (InputStream input = in; OutputStream output = out) {
            byte[] buffer = new byte[8192];
            for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
                output.write(buffer, 0, n);
            }
        }
    }
}
