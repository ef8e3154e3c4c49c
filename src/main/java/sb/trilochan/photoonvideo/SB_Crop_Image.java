/*
 * Shows the chosen picture in a crop view, lets the user turn it in 90-degree steps, and passes
 * the cropped result on to the transparency screen. onCreate loads the image named by the static
 * selectedImageUri, fits it to the screen with bitmapResize and shows it. Saving first loads an
 * interstitial ad. When the ad closes or fails to load, the crop is taken, stored in
 * SB_Util.bmpsticker, and SB_SetTransparency is started for request 11. When that screen returns
 * RESULT_OK, this one returns RESULT_OK too and finishes.
 */
package sb.trilochan.photoonvideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

public class SB_Crop_Image extends Activity {
    public static Bitmap source, cropped, source1;
    ImageView btn_save, btn_back1, btn_left_rot, btn_right_rot;
    /**
     * bmp holds the fitted, unrotated image that every rotation starts from; bmp1 holds the last
     * crop.
     */
    Bitmap bmp, bmp1;
    public CropImageView selected_img;
    /**
     * The rotation accumulated on this screen's image.
     */
    public float angle;
    LinearLayout pdeditor;
    int screenHeight;
    int screenWidth;
    private AdView adView;
    TextView textView1;
    /**
     * Read directly by onCreate, so it has to be set before this activity starts.
     */
    public static Uri selectedImageUri;
    private File mFileTemp;
    public static boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sb_crop_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        selected_img = findViewById(R.id.cropImageView);
        btn_left_rot = findViewById(R.id.btn_left_rot);
        btn_right_rot = findViewById(R.id.btn_right_rot);
        btn_save = findViewById(R.id.btn_done);
        btn_back1 = findViewById(R.id.btn_back1);
        textView1 = findViewById(R.id.textView1);
        adView = findViewById(R.id.ad_viewcrop);
        pdeditor = findViewById(R.id.pdcrop);


        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        adView.loadAd(adRequest);


        Typeface typeface = Typeface.createFromAsset(getAssets(), "handlee-regular.ttf");
        textView1.setTypeface(typeface);

        btn_back1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        DisplayMetrics displayMetrics = this.getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


        if (selectedImageUri != null) {
            try {
                // screenHeight is passed as the third argument to the loader; a read error shows a
                // toast and closes the screen before any view is filled.
                bmp = SB_AdjustBitmap.getCorrectlyOrientedImage(getApplicationContext(), SB_Crop_Image.selectedImageUri, screenHeight);
                // Replaces the loaded bitmap with a mutable ARGB_8888 copy.
                bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Image could not be opened", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // bmp must be non-null here; the resized copy replaces it and becomes the base for every
        // rotation.
        bmp = bitmapResize();
        selected_img.setImageBitmap(bmp);


        btn_left_rot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // angle accumulates without bound, so three left turns give -270, which draws the
                // same as +90; the rotation always starts from the unrotated bmp, so repeated
                // turns never resample an already rotated bitmap.
                angle = angle - 90;
                Bitmap rotatedBitmap = rotateImage(bmp, angle);
                selected_img.setImageBitmap(rotatedBitmap);
            }
        });
        btn_right_rot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                angle = angle + 90;
                Bitmap rotatedBitmap = rotateImage(bmp, angle);
                selected_img.setImageBitmap(rotatedBitmap);

            }
        });


        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress layout stays visible until the ad listener hides it.
                pdeditor.setVisibility(View.VISIBLE);
                // A new interstitial is created and loaded on each save press.
                final InterstitialAd mInterstitialAd = new InterstitialAd(SB_Crop_Image.this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                AdRequest adRequest1 = new AdRequest.Builder().build();

                // Cropping and moving on wait for the interstitial to close, or to fail to load.
                // Until then the progress layout stays visible.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Reuses the close path so the crop still happens when no ad can be shown.
                        onAdClosed();
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        pdeditor.setVisibility(View.GONE);
                        // Crops whatever the view is showing, including any rotation applied.
                        bmp1 = selected_img.getCroppedImage();
                        SB_Util.bmpsticker = bmp1;
                        Intent intent = new Intent(SB_Crop_Image.this, SB_SetTransparency.class);
                        // Request code 11 is matched in onActivityResult.
                        startActivityForResult(intent, 11);
                    }
                });
                mInterstitialAd.loadAd(adRequest1);

            }
        });
    }

    /**
     * Rotates about the origin; createBitmap with a matrix sizes the result to the rotated bounds,
     * so 90 or 270 degrees swaps width and height, and filtering smooths the resampled pixels.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }
    /**
     * Fits bmp inside the screen width and the screen height minus 200 pixels while keeping its
     * aspect ratio. Images that are wider than tall, or square, first take the full width; taller
     * images first take the full height. The other side is then shrunk if it overflows. On a
     * 1080x1920 screen the box is 1080x1720. A 4000x3000 image gets height 810, which fits, giving
     * 1080x810. A 3000x4000 image gets width 1290, too wide, so height becomes 1720*1080/1290 =
     * 1440, giving 1080x1440.
     */
    public Bitmap bitmapResize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(
                displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        height=height-200;
        int bitmap_width = bmp.getWidth();
        int bitmap_height = bmp.getHeight();
        if (bitmap_width >= bitmap_height) {
            // Integer arithmetic truncates, so a side can come out a pixel short of the exact
            // ratio.
            int no = (bitmap_height * width) / bitmap_width;
            if (no > height) {
                width = (width * height) / no;
            } else {
                height = no;
            }
        } else {
            int no = (bitmap_width * height) / bitmap_height;
            if (no > width) {
                height = (height * width) / no;
            } else {
                width = no;
            }
        }
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }
}
