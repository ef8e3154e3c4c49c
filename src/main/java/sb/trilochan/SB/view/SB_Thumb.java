/*
 * Holds a thumb's fixed index, the value that SB_RangeSeekBarView changes, and a bitmap decoded
 * from sb_thumb.
 */
package sb.trilochan.SB.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import sb.trilochan.photoonvideo.R;

/**
 * One thumb of SB_RangeSeekBarView: its index (0 the start, 1 the end), its value as a percentage
 * of the bar, and its image.
 */
public class SB_Thumb {
    final int index;
    float value;
    final Bitmap bitmap;

    SB_Thumb(Resources resources, int index, float value) {
        this.index = index;
        this.value = value;
        // Each thumb decodes its own copy of the same drawable.
        this.bitmap = BitmapFactory.decodeResource(resources, R.drawable.sb_thumb);
    }

    public int getWidthBitmap() {
        return bitmap.getWidth();
    }
}
