/*
 * Reads a whole file into memory and encodes it as a single Base64 line; Android's encoder is
 * named in full because this class has the same simple name.
 */
package com.prilaro.kazakhstan.egov.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base64 text of whole files, for uploads in JSON bodies.
 */
public class Base64 {

    /**
     * Returns null when the file cannot be read.
     */
    public static String convertFileToString(String filePath) {
        File file = new File(filePath);
        // File.length() is 0 for a missing file; opening it then throws and null is returned.
        byte[] data = new byte[(int) file.length()];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                // read can return fewer bytes than asked, so it loops until the buffer fills or
                // the stream ends; only the bytes read get encoded.
                int count = in.read(data, read, data.length - read);
                if (count < 0) {
                    break;
                }
                read += count;
            }
            return android.util.Base64.encodeToString(data, 0, read, android.util.Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
