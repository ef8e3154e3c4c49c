/*
 * Loads a photo from a content Uri by opening the stream three times: once to read the EXIF
 * orientation, once to read only the size, and once to decode it subsampled. One Matrix then
 * scales the result down to the limit and turns it upright.
 */
package sb.trilochan.photoonvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class SB_AdjustBitmap {

    /**
     * Decodes the image at uri, turned upright by its EXIF orientation, no larger than maxSize on
     * its longer side.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri, int maxSize) throws IOException {
        int rotation;
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            // Only the three rotations are applied; mirrored orientations and unknown values count
            // as 0.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        // Subsampling by powers of two keeps the decoded image at least maxSize long.
        options.inSampleSize = 1;
        // Example: a longer side of 4000 with maxSize 1000. 4000/2 and 4000/4 are at least 1000
        // but 4000/8 is not, so inSampleSize is 4 and the image decodes at about 1000 on its
        // longer side.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        // Brings the longer side down to maxSize and never enlarges; a 1000 x 750 decode with
        // maxSize 800 is scaled by 0.8.
        float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The rotation comes after the scaling, so for 90 and 270 the returned bitmap has its
        // width and height swapped.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
