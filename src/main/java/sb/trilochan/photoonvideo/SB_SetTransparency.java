/*
 * Binds two seek bars to a preview of SB_Util.bmpsticker. One listener serves both bars and tells
 * them apart by identity. It writes each change to the shared fields, so the editor reads the same
 * values afterwards. When there is no photo, the preview and the stored values are left untouched.
 */
package sb.trilochan.photoonvideo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Between the crop and the editor: previews the cropped photo (SB_Util.bmpsticker) with the
 * opacity and soft edge that the user sets, on the editor's scales, and keeps them in
 * SB_Util.alph and SB_Util.bordr. Done returns RESULT_OK.
 */
public class SB_SetTransparency extends Activity {
    ImageView img;
    SeekBar seekOpacity, seekEdge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sb_set_transparency);
        img = findViewById(R.id.img_trans);
        seekOpacity = findViewById(R.id.seek_opacity);
        seekEdge = findViewById(R.id.seek_edge);
        img.setImageBitmap(SB_Util.bmpsticker);
        SeekBar.OnSeekBarChangeListener preview = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As in the editor: progress 1 or less is ignored, opacity is progress / 75.
                if (progress <= 1 || SB_Util.bmpsticker == null) {
                    return;
                }
                if (seekBar == seekOpacity) {
                    SB_Util.alph = progress;
                    // Example: progress 75 shows the photo fully opaque, and 30 shows it at alpha
                    // 0.4.
                    img.setAlpha(progress / 75.0f);
                } else {
                    SB_Util.bordr = progress;
                    // Each change blurs the original photo, not the last preview, so the blur does
                    // not build up.
                    img.setImageBitmap(SB_VideoEditor.Blureimg(SB_Util.bmpsticker, progress));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekOpacity.setOnSeekBarChangeListener(preview);
        seekEdge.setOnSeekBarChangeListener(preview);
        // Set after the listener is attached, so moving away from the bar's current progress
        // updates the preview from the stored values.
        seekOpacity.setProgress(SB_Util.alph);
        seekEdge.setProgress(SB_Util.bordr);
        findViewById(R.id.btn_done_trans).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only RESULT_OK is ever returned; the values are already in SB_Util by then.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
