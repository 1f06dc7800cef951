/*
 * Holds two independent groups: lookups between LinkType names and codes, and the steps for
 * posting an image. The image steps chain: the picker intent yields a Uri, and readAllBytes loads
 * its stream into memory. readExif and getExifRotation turn the orientation tag into an angle.
 * compressImage then decodes, rotates, optionally shrinks and re-encodes the bytes as JPEG.
 * Failures come back as null or 0 rather than exceptions, and each step accepts the previous
 * step's null.
 */
package com.pelneto.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.pelneto.data.LinkType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Media helpers: the media type codes of data.LinkType, and picking, reading and compressing an
 * image the user posts.
 */
public class MediaUtils {

    /** Longest side in pixels of a scaled-down upload. */
    private static final int MAX_SIDE = 1920;
    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress; every compressed upload is re-encoded
     * at this level, even when no scaling happens.
     */
    private static final int JPEG_QUALITY = 85;

    /** The LinkType code of the type name ("PHOTO"), ignoring case; NONE's code when unknown. */
    public static int formatCode(String name) {
        for (LinkType type : LinkType.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type.getCode();
            }
        }
        return LinkType.NONE.getCode();
    }

    /** The LinkType name of the code, or null. */
    public static String formatNameFromCode(int code) {
        for (LinkType type : LinkType.values()) {
            if (type.getCode() == code) {
                return type.name();
            }
        }
        return null;
    }

    /** Lets the user choose an image from the device. */
    public static Intent createImagePickerIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, which
        // readAllBytes then needs.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The file extension ("jpg") of the content's type, or of the file name; null if unknown. */
    public static String getFileExtension(Context context, Uri uri) {
        // For content Uris the resolver's MIME type is mapped to an extension; other Uris, such as
        // file paths, take it from the end of the Uri string.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        return MimeTypeMap.getFileExtensionFromUrl(uri.toString());
    }

    /** Reads the stream to its end and closes it; null if reading fails. */
    public static byte[] readAllBytes(InputStream in) {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KB chunks until read returns -1; the try-with-resources closes the
            // caller's stream on success and on failure.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The EXIF data of the image, or null when there are no bytes or they can't be read. */
    public static ExifInterface readExif(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new ExifInterface(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** How many degrees the image must be turned to stand upright (0, 90, 180 or 270). */
    public static int getExifRotation(ExifInterface exif) {
        if (exif == null) {
            return 0;
        }
        // A missing tag reads as ORIENTATION_NORMAL, and mirrored orientations also land in
        // default and give 0, so only the turn is corrected.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The image as JPEG, turned by angle degrees and, with scaleDown, made no larger than
     * MAX_SIDE pixels on its longest side; null when the bytes are no image.
     */
    public static byte[] compressImage(byte[] bytes, int angle, boolean scaleDown) {
        if (bytes == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // The longest side is measured before rotation; since scaling is uniform, turning does not
        // change it. For example, 4000x3000 gives scale 0.48 and a 1920x1440 result, or 1440x1920
        // after a 90 degree turn.
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scaleDown && longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            matrix.postScale(scale, scale);
        }
        // filter true smooths the scaled pixels, and the matrix applies the turn and then the
        // scale in one pass over the decoded bitmap.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }
}
