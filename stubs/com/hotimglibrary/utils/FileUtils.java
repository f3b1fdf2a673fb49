/** Stand-in for the hot-image library (not served here): quiet stream closing. */
package com.hotimglibrary.utils;

import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static void closeInputStream(InputStream in) {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
