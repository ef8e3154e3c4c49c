/*
 * Static fields that the screens read and write directly instead of passing values through
 * intents; they last as long as the process does.
 */
package sb.trilochan.photoonvideo;

import android.graphics.Bitmap;

/**
 * State shared by the screens. The arrays are indexed by a photo's position among the editor's
 * photos.
 */
public class SB_Util {
    /**
     * Size of the per-photo arrays, so only photo positions 0 to 99 have entries.
     */
    static final int MAX_PHOTOS = 100;
    /** The cropped photo that SB_SetTransparency previews and the editor adds. */
    public static Bitmap bmpsticker;
    public static Bitmap[] bm = new Bitmap[MAX_PHOTOS];
    public static Bitmap[] maskbit = new Bitmap[MAX_PHOTOS];
    /** Stored soft edge (seek) and opacity (seek1) progress of each photo. */
    public static Integer[] seek = new Integer[MAX_PHOTOS];
    /**
     * Boxed Integer, so a photo with no stored value holds null rather than 0.
     */
    public static Integer[] seek1 = new Integer[MAX_PHOTOS];
    /** Opacity and soft edge chosen on SB_SetTransparency, on the editor's seek bar scales. */
    public static int alph = 50;
    public static int bordr = 50;
}
