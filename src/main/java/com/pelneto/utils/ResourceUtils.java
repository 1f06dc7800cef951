/*
 * Reads raw resources through the application context. getResource copies a raw resource stream
 * fully into memory in 4 KB chunks, getStringResource decodes those bytes as UTF-8, and
 * getResourceId looks up a resource id by name and type.
 */
package com.pelneto.utils;

import android.content.res.Resources;

import com.pelneto.Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class ResourceUtils {

    public static String getStringResource(int id) throws IOException {
        return new String(getResource(id), Charset.forName("UTF-8"));
    }


    private static byte[] getResource(final int id) throws IOException {
        final Resources resources = Application.getContext().getResources();
        final InputStream is = resources.openRawResource(id);
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final byte[] readBuffer = new byte[4 * 1024];

        try {
            int read;
            do {
                // read returns -1 at end of stream, and only the bytes actually read in each pass
                // are copied, so a short final chunk is not padded.
                read = is.read(readBuffer, 0, readBuffer.length);
                if (read == -1) {
                    break;
                }
                bout.write(readBuffer, 0, read);
            } while (true);

            return bout.toByteArray();
        } finally {
            // The stream is closed even when reading fails, and the IOException still reaches the
            // caller.
            is.close();
        }
    }


    /**
     * getIdentifier returns 0 when no such resource exists; -1 comes back only when the lookup
     * itself throws.
     */
    public static int getResourceId(String pVariableName, String pResourcename) {
        try {
            return Application.getContext().getResources().getIdentifier(pVariableName, pResourcename, Application.getContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

}
