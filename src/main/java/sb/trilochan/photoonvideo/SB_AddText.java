/*
 * Lets the user type text, pick a font from the asset folder font and a colour from a fixed list,
 * then turns the text into a bitmap for the video editor. StyleFont and set_color update the
 * typeface field and c. The OK handler reads both when it draws the text. Non-empty text is drawn
 * by textAsBitmap and stored in SB_VideoEditor.sticker_bitmap. The screen then finishes with
 * RESULT_OK whether or not text was entered.
 */
package sb.trilochan.photoonvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import sb.trilochan.SB.adapter.SB_FontStyleAdapter;
import sb.trilochan.SB.adapter.SB_color_Adapter;

public class SB_AddText extends Activity {

    EditText edt;
    ImageButton btn_ok, btn_cancel;
    TextView temp, textView11, txtcolor, txtstyle;
    /**
     * Font file names read from the asset folder font in onCreate; StyleFont indexes into this
     * array, so it must be filled before any font is chosen.
     */
    String[] liststyle = null;
    SB_FontStyleAdapter adapter1;
    RecyclerView recycler_viewstyle, recycler_viewcolor;
    RecyclerView.LayoutManager mLayoutManager;
    private AdView adView;
    InputMethodManager mInputMethodManager;
    /**
     * Typeface used for the sticker bitmap; it starts as font/font1.ttf and is replaced whenever
     * StyleFont runs.
     */
    Typeface typeface;
    /**
     * Colour strings handed to SB_color_Adapter as its item list.
     */
    String[] colorcode = {"#d80b55", "#d80085", "#662d91", "#2e3192", "#0054a6", "#0072bc", "#00aeef", "#00a99d", "#00a651", "#39b54a", "#8dc63f", "#fff200", "#f7941d", "#f26522", "#ed1c24","#000000", "#ffffff", "#311b92","#827717", "#1b5e20","#ea80fc" ,"#4a148c" ,"#f57f17"};
    /**
     * Sticker text colour read by the OK handler; it stays white until set_color runs.
     */
    int c = Color.WHITE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sb_add_text);

        edt = findViewById(R.id.edt);
        edt.setTextColor(Color.WHITE);
        temp = findViewById(R.id.temp);
        btn_ok = findViewById(R.id.btnsave11);
        btn_cancel = findViewById(R.id.btnback111);

        textView11 = findViewById(R.id.textView11);
        txtcolor = findViewById(R.id.txtcolor);
        txtstyle = findViewById(R.id.txtstyle);

        recycler_viewstyle = findViewById(R.id.recycler_viewstyle);
        recycler_viewcolor = findViewById(R.id.recycler_viewcolor);
        edt = findViewById(R.id.edt);

        adView = findViewById(R.id.ad_viewtext);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").build();
        adView.loadAd(adRequest);

        edt.setTextColor(Color.WHITE);
        edt.setText("");
        temp.setText("");

        recycler_viewstyle.setHasFixedSize(true);
        recycler_viewcolor.setHasFixedSize(true);

        // This local typeface only styles the three labels; it shadows the field, which gets its
        // own value further down.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "handlee-regular.ttf");
        textView11.setTypeface(typeface);
        txtcolor.setTypeface(typeface);
        txtstyle.setTypeface(typeface);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        try {
            // Asset listing returns bare file names without the font/ prefix, so StyleFont adds
            // that prefix back when loading one.
            liststyle = getAssets().list("font");
        } catch (IOException e) {
            e.printStackTrace();
        }


        adapter1 = new SB_FontStyleAdapter(SB_AddText.this, liststyle);
        recycler_viewstyle.setAdapter(adapter1);
        // A single row laid out horizontally, so the font items scroll sideways.
        mLayoutManager = new GridLayoutManager(SB_AddText.this, 1, GridLayoutManager.HORIZONTAL, false);
        recycler_viewstyle.setLayoutManager(mLayoutManager);


        SB_color_Adapter colorAdapter = new SB_color_Adapter(SB_AddText.this, colorcode);
        recycler_viewcolor.setAdapter(colorAdapter);
        // A fresh manager is needed because one LayoutManager instance can serve only one
        // RecyclerView.
        mLayoutManager = new GridLayoutManager(SB_AddText.this, 1, GridLayoutManager.HORIZONTAL, false);
        recycler_viewcolor.setLayoutManager(mLayoutManager);

        edt.setFocusable(true);
        edt.requestFocus();
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(edt, InputMethodManager.SHOW_FORCED);
        ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        // Default sticker font until StyleFont picks another.
        this.typeface = Typeface.createFromAsset(getAssets(), "font/font1.ttf");
        edt.setTypeface(this.typeface);
        edt.requestFocus();
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                temp.setText(edt.getText().toString());
                edt.setCursorVisible(false);

                // Only non-empty text becomes a sticker; empty text shows a toast and leaves
                // sticker_bitmap as it was.
                if (edt.getText().toString().length() != 0) {
                    edt.getHeight();
                    edt.getWidth();

                    // Size 200 is in pixels of the generated bitmap, not the on-screen text size.
                    SB_VideoEditor.sticker_bitmap=textAsBitmap(edt.getText().toString(), 200, c, SB_AddText.this.typeface);

                } else {

                    Toast.makeText(getApplication(), "Please Enter Text...", Toast.LENGTH_LONG).show();

                }
                mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posted so the keyboard request runs after the focus change has finished being
                // handled.
                edt.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    /**
     * position indexes liststyle; the input field and temp both switch to the new font, and the
     * field keeps it for the bitmap.
     */
    public void StyleFont(int position) {

        typeface = Typeface.createFromAsset(getAssets(), "font/" + liststyle[position]);
        edt.setTypeface(typeface);
        temp.setTypeface(typeface);

    }

    /**
     * Both branches leave c and the input field colour equal to color, so white ends up handled
     * like any other value; temp is coloured last in either case.
     */
    public void set_color(int color) {
        if (color == Color.WHITE) {

            edt.setTextColor(Color.WHITE);
            c = Color.WHITE;
        } else {
            c = color;
            edt.setTextColor(color);
        }
        temp.setTextColor(color);
    }

    /**
     * Sizes the bitmap to the measured text: width is the text advance rounded to the nearest
     * pixel, height is ascent plus descent plus 40 spare pixels. Drawing at baseline+10 leaves 10
     * pixels above the tallest glyph and 30 below. With an ascent of -180 and a descent of 50,
     * height is 230, the bitmap is 270 tall and the baseline sits at y=190.
     */
    public Bitmap textAsBitmap(String text, float textSize, int textColor, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        Bitmap image = Bitmap.createBitmap(width, height+40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawText(text, 0, baseline+10, paint);
        return image;
    }
}
