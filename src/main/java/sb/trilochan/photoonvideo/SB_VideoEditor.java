/*
 * Lets the user lay a cropped photo and text stickers over a video, choose a trim range, and save
 * the combined overlay as a PNG before opening SB_CreateVideoProcessing. onCreate loads the video
 * named by the "path" extra, reads its frame size through MediaMetadataRetriever, and wires every
 * listener; chosen media come back through onActivityResult, which opens the next screen after an
 * interstitial ad closes or fails to load. The range seek bar, the top seek bar and the progress
 * indicator are kept in step through mDuration, mStartPosition and mEndPosition, all in
 * milliseconds, while progressUpdater polls playback every 100 ms. Many fields are static, so the
 * nested listeners share the selected overlay view, its index pos and the saved output values.
 */
package sb.trilochan.photoonvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import sb.trilochan.SB.MultiTouch.SB_MultiTouchListener;
import sb.trilochan.SB.interfaces.SB_OnK4LVideoListener;
import sb.trilochan.SB.interfaces.SB_OnProgressVideoListener;
import sb.trilochan.SB.interfaces.SB_OnRangeSeekBarListener;
import sb.trilochan.SB.interfaces.SB_OnTrimVideoListener;
import sb.trilochan.SB.photoeditor_stickerview.SB_StickerViews;
import sb.trilochan.SB.view.SB_ProgressBarView;
import sb.trilochan.SB.view.SB_RangeSeekBarView;
import sb.trilochan.SB.view.SB_TimeLineView;

public class SB_VideoEditor extends Activity implements SB_OnTrimVideoListener, SB_OnK4LVideoListener {
    /**
     * Frame taken from the current video with getFrameAtTime() at the retriever's default time; it
     * is refreshed whenever a new video is loaded.
     */
    public static Bitmap bmpmeasure;
    /**
     * Clip length in seconds as text, such as "9.0", chosen when Save is pressed.
     */
    public static String duration;
    /**
     * Set by SaveIamge to the PNG it writes, before the write is attempted.
     */
    public static File file;
    public static ImageView img;
    public static RelativeLayout layout;
    public static RelativeLayout layout_trans;
    /**
     * Overlay image views in the order they were added. A view's index here is pos, which selects
     * its entries in SB_Util.seek, seek1 and bm.
     */
    private static ArrayList<View> mViews;
    public static String outputPath;
    /**
     * File path of the video being edited, taken from the "path" extra or from getPath for a
     * picked video.
     */
    public static String path;
    /**
     * Index in mViews of the overlay that the opacity and blur bars act on; set only by
     * currentView.
     */
    static int pos;
    static SeekBar sb_opacity;
    static SeekBar sb_border;
    public static String start;
    /**
     * Bitmap that addStickerView gives to each new sticker when the text screen returns.
     */
    public static Bitmap sticker_bitmap;
    public static Bitmap temp_bmp;
    static View view;
    Bitmap bmp1;
    TextView btn_text;
    TextView btn_trans;
    ImageButton btnback;
    TextView btnphoto;
    ImageButton btnsave;
    TextView btnvideo;
    ProgressDialog dialog;
    /**
     * Trimmed length in seconds as text; "0.0" means the range is shorter than one second.
     */
    String duration_crop;
    /**
     * Full length in seconds as text. onVideoPrepared overwrites it, so 12500 ms becomes "12.5".
     */
    String duration_orig;
    FrameLayout frame;
    FrameLayout frame1;
    SB_StickerViews mCurrentView;
    private SeekBar mHolderTopView;
    private List<SB_OnProgressVideoListener> mListeners;
    private int mMaxDuration;
    private SB_OnK4LVideoListener mOnK4LVideoListener;
    private SB_RangeSeekBarView mRangeSeekBarView;
    private SB_TimeLineView mTimeLineView;
    private SB_ProgressBarView mVideoProgressIndicator;
    private ArrayList<View> mStickerViews;
    LinearLayout pdeditor;
    ImageButton play_orig;
    LinearLayout saveloader;
    TextView txtheading;
    TextView txtopc;
    TextView txtrads;
    /**
     * Video frame height in pixels, read from the metadata in onCreate.
     */
    int vh;
    VideoView video;
    /**
     * Video frame width in pixels, read from the metadata in onCreate.
     */
    int vw;
    int[] location = new int[2];
    boolean check_photo = false;
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    Boolean editor_Sticker = false;
    /**
     * Restored from the saved instance state under the key "position".
     */
    private int position = 0;
    Bitmap selectedImage = null;
    String imgpath = null;
    String imgX = null;
    String imgY = null;
    private SB_MarkVideoPlayerState videoPlayerState = new SB_MarkVideoPlayerState();
    /**
     * Video length in ms, 0 until onVideoPrepared runs. setProgressBarPosition and
     * notifyProgressUpdate both test it before dividing.
     */
    private int mDuration = 0;
    private int mStartPosition = 0;
    private int mEndPosition = 0;
    /**
     * Length of the selected range in ms.
     */
    private int mTimeVideo = 0;
    /**
     * When true, the next play first seeks back to mStartPosition. It is set when playback reaches
     * mEndPosition.
     */
    private boolean mResetSeekBar = true;
    /**
     * Next free slot in SB_Util.bm and SB_Util.maskbit. Each cropped photo increments it just
     * before addImge appends to mViews, so the first photo uses index 0 in both.
     */
    int imageCount = 0;
    /**
     * Every sticker ever added. Deleting a sticker removes it from mStickerViews and frame1, but
     * not from this list.
     */
    ArrayList<SB_StickerViews> stickerList = new ArrayList<>();
    /**
     * Created on the thread that builds the activity, so the runnables it posts run on the UI
     * thread.
     */
    Handler handler = new Handler();
    /**
     * Dismisses dialog and opens SB_DisplayVideo with outputPath as "video_path". The new task
     * clears the stack, and System.exit then ends the process.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            SB_VideoEditor.this.dialog.dismiss();
            SB_VideoEditor.this.handler.removeCallbacks(SB_VideoEditor.this.runnable);
            Intent intent = new Intent(SB_VideoEditor.this, SB_DisplayVideo.class);
            intent.putExtra("video_path", SB_VideoEditor.outputPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SB_VideoEditor.this.startActivity(intent);
            System.exit(0);
        }
    };

    /**
     * Opacity is progress divided by 75, so 75 gives 1.0 and 50 gives about 0.67. Values of 0 and
     * 1 are ignored and leave the last alpha in place; the value is stored in seek1[pos] so
     * currentView can restore it later.
     */
    class OpacityChangeListener implements SeekBar.OnSeekBarChangeListener {
        OpacityChangeListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The selected view must be an ImageView, or the cast throws ClassCastException.
            SB_VideoEditor.img = (ImageView) SB_VideoEditor.view;
            float opc = progress / 75.0f;
            if (SB_VideoEditor.img != null && progress > 1) {
                SB_VideoEditor.img.setAlpha(opc);
                SB_Util.seek1[SB_VideoEditor.pos] = progress;
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * The blur radius equals the progress value and is always applied to the unblurred source in
     * SB_Util.bm[pos], so repeated changes do not compound. Progress 0 and 1 are skipped, because
     * BlurMaskFilter needs a positive radius.
     */
    class BorderChangeListener implements SeekBar.OnSeekBarChangeListener {
        BorderChangeListener() {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Secondary progress records the value the user let go at.
            SB_VideoEditor.sb_border.setSecondaryProgress(SB_VideoEditor.sb_border.getProgress());
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress > 1) {
                SB_VideoEditor.img = (ImageView) SB_VideoEditor.view;
                Bitmap blured = SB_VideoEditor.Blureimg(SB_Util.bm[SB_VideoEditor.pos], progress);
                if (SB_VideoEditor.img != null) {
                    SB_VideoEditor.img.setImageBitmap(blured);
                    SB_Util.seek[SB_VideoEditor.pos] = progress;
                }
            }
        }
    }

    /**
     * Entry 0 of mListeners; it passes each full progress update on to updateVideoProgress.
     */
    class ProgressListener implements SB_OnProgressVideoListener {
        ProgressListener() {
        }

        public void updateProgress(int time, int max, float scale) {
            SB_VideoEditor.this.updateVideoProgress(time);
        }
    }

    class TapListener extends GestureDetector.SimpleOnGestureListener {
        TapListener() {
        }

        /**
         * A confirmed single tap toggles play and pause.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            SB_VideoEditor.this.onClickVideoPlayPause();
            return true;
        }
    }

    class VideoTouchListener implements View.OnTouchListener {
        private final GestureDetector gestureDetector;

        VideoTouchListener(GestureDetector gestureDetector) {
            this.gestureDetector = gestureDetector;
        }

        /**
         * Returning true consumes the down event as well, so the GestureDetector receives the rest
         * of the gesture.
         */
        public boolean onTouch(View v, @NonNull MotionEvent event) {
            this.gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    class RangeSeekListener implements SB_OnRangeSeekBarListener {
        RangeSeekListener() {
        }

        public void onCreate(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
        }

        /**
         * Only onSeek moves the range and onSeekStop pauses; the other callbacks do nothing.
         */
        public void onSeek(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
            SB_VideoEditor.this.onSeekThumbs(index, value);
        }

        public void onSeekStart(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
        }

        public void onSeekStop(SB_RangeSeekBarView rangeSeekBarView, int index, float value) {
            SB_VideoEditor.this.video.pause();
        }
    }

    class HolderSeekListener implements SeekBar.OnSeekBarChangeListener {
        HolderSeekListener() {
        }

        /**
         * The top bar runs from 0 to 1000 over the whole video. With mDuration 60000, progress 250
         * maps to 15000 ms. User drags outside the range are clamped to the nearest end, and the
         * bar is snapped back.
         */
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The long cast keeps the product from overflowing: 3,000,000 ms times 1000 is larger
            // than Integer.MAX_VALUE.
            int newposition = (int) (((long) SB_VideoEditor.this.mDuration * progress) / 1000);
            if (fromUser) {
                if (newposition < SB_VideoEditor.this.mStartPosition) {
                    newposition = SB_VideoEditor.this.mStartPosition;
                    SB_VideoEditor.this.setProgressBarPosition(SB_VideoEditor.this.mStartPosition);
                } else if (newposition > SB_VideoEditor.this.mEndPosition) {
                    newposition = SB_VideoEditor.this.mEndPosition;
                    SB_VideoEditor.this.setProgressBarPosition(SB_VideoEditor.this.mEndPosition);
                }
                SB_VideoEditor.this.setTimeVideo(newposition);
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            SB_VideoEditor.this.video.pause();
            // Passing false updates only the indicator, so the range-end check in
            // updateVideoProgress is skipped while dragging.
            SB_VideoEditor.this.notifyProgressUpdate(false);
        }

        public void onStopTrackingTouch(SeekBar bar) {
            SB_VideoEditor.this.video.pause();
            // onProgressChanged has already snapped the bar into the range, so getProgress returns
            // the clamped position.
            int newposition = (int) (((long) SB_VideoEditor.this.mDuration * bar.getProgress()) / 1000);
            SB_VideoEditor.this.video.seekTo(newposition);
            SB_VideoEditor.this.setTimeVideo(newposition);
            SB_VideoEditor.this.notifyProgressUpdate(false);
        }
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sb_video_editor);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The saved state is read only when the activity is recreated.
        if (savedInstanceState != null) {
            this.position = savedInstanceState.getInt("position");
        }
        this.mStickerViews = new ArrayList<>();
        // Clearing the shared photo bitmap makes Save and the transparency button report that no
        // photo exists until a crop returns one.
        SB_Util.bmpsticker = null;
        this.btnvideo = findViewById(R.id.btn_video);
        this.frame = findViewById(R.id.frame_orig);
        this.frame1 = findViewById(R.id.frame1);
        this.video = findViewById(R.id.video);
        this.btnphoto = findViewById(R.id.btn_photo);
        this.btnback = findViewById(R.id.btnback11);
        this.btnsave = findViewById(R.id.btnsave);
        this.saveloader = findViewById(R.id.saveloader);
        this.btn_text = findViewById(R.id.btn_text);
        this.pdeditor = findViewById(R.id.pdeditor);
        this.mTimeLineView = findViewById(R.id.timeLineView);
        this.mHolderTopView = findViewById(R.id.handlerTop);
        this.btn_trans = findViewById(R.id.btn_trans);
        this.play_orig = findViewById(R.id.play_orig);
        layout_trans = findViewById(R.id.layout_trans);
        layout = findViewById(R.id.layout);
        sb_opacity = findViewById(R.id.seekBar11);
        sb_border = findViewById(R.id.seekBar21);
        this.txtheading = findViewById(R.id.textView1);
        this.txtopc = findViewById(R.id.txtopc);
        this.txtrads = findViewById(R.id.txtrads);
        this.mVideoProgressIndicator = findViewById(R.id.timeVideoView);
        this.mRangeSeekBarView = findViewById(R.id.timeLineBar);
        Typeface font = Typeface.createFromAsset(getAssets(), "handlee-regular.ttf");
        this.txtheading.setTypeface(font);
        this.btn_trans.setTypeface(font);
        this.btn_text.setTypeface(font);
        this.btnphoto.setTypeface(font);
        this.btnvideo.setTypeface(font);
        this.txtopc.setTypeface(font);
        this.txtrads.setTypeface(font);
        // The static list is replaced, so overlay indices restart at 0 for this editor.
        mViews = new ArrayList<>();
        if (!this.check_photo) {
            // check_photo is still false for a new instance, so the launching intent must carry a
            // "path" extra. If getExtras() returns null, this throws a NullPointerException.
            path = getIntent().getExtras().getString("path");
        }
        this.videoPlayerState.setStart(0);
        this.video.setVideoPath(path);
        this.video.seekTo(100);
        // The value is replaced by seconds in onVideoPrepared once the player is ready.
        this.duration_orig = this.video.getDuration() + "";
        this.mTimeLineView.setVideo(Uri.parse(path));
        // setDataSource throws IllegalArgumentException for a path it cannot open. The width and
        // height read next depend on it.
        this.mediaMetadataRetriever.setDataSource(path);
        bmpmeasure = this.mediaMetadataRetriever.getFrameAtTime();
        // The size values are parsed as integers into vw and vh. A missing value makes
        // Integer.parseInt throw.
        this.vw = Integer.parseInt(this.mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        this.vh = Integer.parseInt(this.mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        // setUpListeners must run before playback can report progress, because
        // notifyProgressUpdate indexes mListeners.
        setUpListeners();
        setUpMargins();
        // Hides the transparency panel and opens a video chooser. The result comes back under
        // request 111.
        this.btnvideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SB_VideoEditor.layout_trans.setVisibility(View.GONE);
                SB_VideoEditor.layout.setVisibility(View.VISIBLE);
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                i.setType("video/*");
                SB_VideoEditor.this.startActivityForResult(Intent.createChooser(i, "Select Video"), 111);
            }
        });
        // Shows the loader and requests an interstitial. SB_AddText opens under request 100 once
        // the ad is closed or fails to load.
        this.btn_text.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SB_VideoEditor.this.pdeditor.setVisibility(View.VISIBLE);
                final InterstitialAd mInterstitialAd = new InterstitialAd(SB_VideoEditor.this);
                mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                // onAdFailedToLoad calls onAdClosed, so the next step runs whether or not an ad is
                // shown. The same pattern is used in the save button and in requests 111 and 999.
                mInterstitialAd.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        mInterstitialAd.show();
                    }

                    public void onAdFailedToLoad(int errorCode) {
                        onAdClosed();
                    }

                    public void onAdClosed() {
                        super.onAdClosed();
                        SB_VideoEditor.this.pdeditor.setVisibility(View.GONE);
                        startActivityForResult(new Intent(SB_VideoEditor.this, SB_AddText.class), 100);
                    }
                });
                mInterstitialAd.loadAd(adRequest);
            }
        });
        this.video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // For a 10,000 ms video this gives 10,000,000. setSeekBarPosition then takes its
                // else branch and selects the whole video.
                SB_VideoEditor.this.mMaxDuration = SB_VideoEditor.this.video.getDuration() * 1000;
                SB_VideoEditor.this.onVideoPrepared(mp);
            }
        });
        this.video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                // After playback ends, the view returns to the same 100 ms point used when a video
                // is loaded.
                SB_VideoEditor.this.video.seekTo(100);
            }
        });
        // Opens the image picker under request 999.
        this.btnphoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SB_VideoEditor.layout_trans.setVisibility(View.GONE);
                SB_VideoEditor.layout.setVisibility(View.VISIBLE);
                SB_VideoEditor.this.check_photo = true;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                SB_VideoEditor.this.startActivityForResult(intent, 999);
            }
        });
        this.frame.setOnClickListener(new View.OnClickListener() {
            public void onClick(@NonNull View view) {
            }
        });
        // Works only once a cropped photo exists. It loads SB_Util.alph and SB_Util.bordr into the
        // bars; setProgress fires the listeners above when a value changes, so those values are
        // applied to the selected overlay. It then toggles the panel in place of the main layout.
        this.btn_trans.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (SB_Util.bmpsticker != null) {
                    SB_VideoEditor.sb_opacity.setProgress(SB_Util.alph);
                    SB_VideoEditor.sb_border.setProgress(SB_Util.bordr);
                    SB_VideoEditor.layout.setVisibility(View.GONE);
                    if (SB_VideoEditor.layout_trans.getVisibility() == View.GONE) {
                        SB_VideoEditor.layout_trans.setVisibility(View.VISIBLE);
                    } else {
                        SB_VideoEditor.layout_trans.setVisibility(View.GONE);
                        SB_VideoEditor.layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(SB_VideoEditor.this.getApplicationContext(), "Add Photo On Video...", Toast.LENGTH_LONG).show();
                }
            }
        });
        sb_opacity.setOnSeekBarChangeListener(new OpacityChangeListener());
        sb_border.setOnSeekBarChangeListener(new BorderChangeListener());
        this.btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SB_VideoEditor.this.onBackPressed();
            }
        });
        this.play_orig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SB_VideoEditor.this.play_orig.setVisibility(View.GONE);
                SB_VideoEditor.this.onClickVideoPlayPause();
            }
        });
        // Replaces the HolderSeekListener set in setUpListeners with a new instance of the same
        // class.
        this.mHolderTopView.setOnSeekBarChangeListener(new HolderSeekListener());
        this.btnsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Edit mode is cleared on the current sticker before frame1 is captured.
                if (SB_VideoEditor.this.mCurrentView != null) {
                    SB_VideoEditor.this.mCurrentView.setInEdit(false);
                }
                // The integer division runs before Math.ceil, so 3500 ms gives 3, then "3.0"; ceil
                // never rounds up here.
                SB_VideoEditor.start = "" + Math.ceil(SB_VideoEditor.this.mStartPosition / 1000);
                // End 12500 and start 3500 give 9000 / 1000 = 9, so "9.0". Any range shorter than
                // 1000 ms gives "0.0".
                SB_VideoEditor.this.duration_crop = "" + Math.ceil((SB_VideoEditor.this.mEndPosition - SB_VideoEditor.this.mStartPosition) / 1000);
                // A "0.0" crop falls back to the full length, such as "12.5".
                if (SB_VideoEditor.this.duration_crop.equalsIgnoreCase("0.0")) {
                    SB_VideoEditor.duration = SB_VideoEditor.this.duration_orig;
                } else {
                    SB_VideoEditor.duration = SB_VideoEditor.this.duration_crop;
                }
                // "0.0" can remain only if the full length is also zero; the value "30" is then
                // used.
                if (SB_VideoEditor.duration.equalsIgnoreCase("0.0")) {
                    SB_VideoEditor.duration = "30";
                }
                if (SB_Util.bmpsticker != null) {
                    // Captures frame1 with every overlay and sticker drawn in. Bitmap.createBitmap
                    // throws if frame1 has zero width or height.
                    Bitmap bitmap = SB_VideoEditor.getBitmapFromView(SB_VideoEditor.this.frame1);
                    SB_VideoEditor.this.SaveIamge(bitmap);
                    SB_VideoEditor.this.saveloader.setVisibility(View.VISIBLE);

                    // The ad is loaded 5000 ms after the PNG is written. Navigation to
                    // SB_CreateVideoProcessing happens in onAdClosed, so it waits for an ad to
                    // close or to fail to load.
                    new Handler() {
                        public void handleMessage(Message msg) {
                            SB_VideoEditor.this.saveloader.setVisibility(View.VISIBLE);
                            final InterstitialAd mInterstitialAd = new InterstitialAd(SB_VideoEditor.this);
                            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mInterstitialAd.setAdListener(new AdListener() {
                                public void onAdLoaded() {
                                    mInterstitialAd.show();
                                }

                                public void onAdFailedToLoad(int errorCode) {
                                    onAdClosed();
                                }

                                public void onAdClosed() {
                                    super.onAdClosed();
                                    SB_VideoEditor.this.saveloader.setVisibility(View.GONE);
                                    // finish() removes this editor, so Back from the processing
                                    // screen does not come back here.
                                    Intent intent = new Intent(SB_VideoEditor.this, SB_CreateVideoProcessing.class);
                                    SB_VideoEditor.this.startActivity(intent);
                                    SB_VideoEditor.this.finish();
                                }
                            });
                            mInterstitialAd.loadAd(adRequest);
                        }
                    }.sendMessageDelayed(new Message(), 5000);

                } else {
                    Toast.makeText(SB_VideoEditor.this.getApplicationContext(), "Add Photo On Video...", Toast.LENGTH_LONG).show();
                }
            }
        });
        this.frame1.setOnClickListener(new View.OnClickListener() {
            // A tap on empty overlay space takes the current sticker out of edit mode.
            public void onClick(View view) {
                if (SB_VideoEditor.this.mCurrentView != null) {
                    SB_VideoEditor.this.mCurrentView.setInEdit(false);
                }
            }
        });
    }


    /**
     * Returns a copy of image with feathered edges. A rectangle inset by rads is drawn with a blur
     * of radius rads, and SRC_IN then keeps image pixels only where that soft mask has alpha. For
     * a 200x100 image and rads 30, the rectangle spans (30,30) to (170,70) and fades out over
     * about 30 px on each side. Callers pass only values above 1, because BlurMaskFilter needs a
     * positive radius.
     */
    public static Bitmap Blureimg(Bitmap image, int rads) {
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(rads, BlurMaskFilter.Blur.NORMAL));
        Path path = new Path();
        path.moveTo(rads, rads);
        path.lineTo(canvas.getWidth() - rads, rads);
        path.lineTo(canvas.getWidth() - rads, canvas.getHeight() - rads);
        path.lineTo(rads, canvas.getHeight() - rads);
        path.lineTo(rads, rads);
        path.close();
        canvas.drawPath(path, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, 0.2f, 0.2f, paint);
        return bitmap;
    }

    /**
     * Renders view into a new ARGB_8888 bitmap of its current size. Where there is no background,
     * the canvas is cleared to transparent first.
     */
    public static Bitmap getBitmapFromView(FrameLayout view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    /**
     * The order of mListeners matters: index 0 is ProgressListener and index 1 is the indicator,
     * which notifyProgressUpdate(false) reaches through get(1). The indicator also listens to the
     * range bar, so it follows thumb moves.
     */
    private void setUpListeners() {
        this.mListeners = new ArrayList<>();
        this.mListeners.add(new ProgressListener());
        this.mListeners.add(this.mVideoProgressIndicator);
        final GestureDetector gestureDetector = new GestureDetector(this, new TapListener());
        this.video.setOnTouchListener(new VideoTouchListener(gestureDetector));
        this.mRangeSeekBarView.addOnRangeSeekBarListener(new RangeSeekListener());
        this.mRangeSeekBarView.addOnRangeSeekBarListener(this.mVideoProgressIndicator);
        this.mHolderTopView.setOnSeekBarChangeListener(new HolderSeekListener());
    }

    /**
     * value is a percent of the video length, so with mDuration 60000 a thumb at 25 gives 15000
     * ms. Only the start thumb seeks the video. Either move snaps the top bar to the start and
     * recomputes mTimeVideo.
     */
    private void onSeekThumbs(int index, float value) {
        switch (index) {
            case 0:
                this.mStartPosition = (int) ((this.mDuration * value) / 100.0f);
                this.video.seekTo(this.mStartPosition);
                break;
            case 1:
                this.mEndPosition = (int) ((this.mDuration * value) / 100.0f);
                break;
        }
        setProgressBarPosition(this.mStartPosition);
        setTimeFrames();
        this.mTimeVideo = this.mEndPosition - this.mStartPosition;
    }

    /**
     * Reached only through ProgressListener when notifyProgressUpdate(true) runs.
     */
    private void updateVideoProgress(int time) {
        Toast.makeText(getApplicationContext(), "0" + time, Toast.LENGTH_LONG).show();
        if (this.video == null) {
            return;
        }
        // At or past the range end, playback pauses and the next play restarts from
        // mStartPosition. progressUpdater stops rescheduling itself once isPlaying is false.
        if (time >= this.mEndPosition) {
            this.video.pause();
            this.mResetSeekBar = true;
            return;
        }
        if (this.mHolderTopView != null) {
            setProgressBarPosition(time);
        }
        setTimeVideo(time);
    }

    /**
     * Toggles playback and the play_orig button. After the end of the range was reached, play
     * starts again from mStartPosition.
     */
    private void onClickVideoPlayPause() {
        if (this.video.isPlaying()) {
            this.video.pause();
            this.play_orig.setVisibility(View.VISIBLE);
        } else {
            this.play_orig.setVisibility(View.GONE);
            if (this.mResetSeekBar) {
                this.mResetSeekBar = false;
                this.video.seekTo(this.mStartPosition);
            }
            this.video.start();
            // Each start posts progressUpdater, whose 100 ms loop lasts until the video stops
            // playing.
            this.handler.post(this.progressUpdater);
        }
    }

    /** While the video plays, the progress views follow it and playback stops at the range end. */
    Runnable progressUpdater = new Runnable() {
        // isPlaying is checked first, so a pause or completion ends the chain without a separate
        // cancel.
        public void run() {
            if (SB_VideoEditor.this.video.isPlaying()) {
                SB_VideoEditor.this.notifyProgressUpdate(true);
                SB_VideoEditor.this.handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * The timeline and the progress view are inset by the width of the range bar's first thumb, so
     * they line up with the thumbs. The top seek bar is inset by half its own thumb less, so its
     * thumb centre meets the same edge; a 40 px thumb bitmap and a 30 px seek thumb give margins
     * of 40 and 25.
     */
    @SuppressLint({"NewApi"})
    private void setUpMargins() {
        int marge = this.mRangeSeekBarView.getThumbs().get(0).getWidthBitmap();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mHolderTopView.getLayoutParams();
        lp.setMargins(marge - (this.mHolderTopView.getThumb().getMinimumWidth() / 2), 0, marge - (this.mHolderTopView.getThumb().getMinimumWidth() / 2), 0);
        this.mHolderTopView.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) this.mTimeLineView.getLayoutParams();
        lp.setMargins(marge, 0, marge, 0);
        this.mTimeLineView.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) this.mVideoProgressIndicator.getLayoutParams();
        lp.setMargins(marge, 0, marge, 0);
        this.mVideoProgressIndicator.setLayoutParams(lp);
    }

    /**
     * Request codes: 10 is the crop result, 100 is the text screen, 111 is a picked video, and 999
     * is a picked photo that still needs cropping.
     */
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Only RESULT_OK is handled. Any other result returns without changing the editor.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Playback resumes and progress polling restarts. If the crop left a bitmap, it is stored
        // unblurred in bm and maskbit at imageCount, so the blur listener has a clean source, and
        // is then added as an overlay.
        if (requestCode == 10) {
            this.video.start();
            this.handler.post(this.progressUpdater);
            if (SB_Util.bmpsticker != null) {
                this.bmp1 = SB_Util.bmpsticker;
                SB_Util.bm[this.imageCount] = this.bmp1;
                SB_Util.maskbit[this.imageCount] = this.bmp1;
                this.imageCount++;
                addImge();
            }
        } else if (requestCode == 100) {
            addStickerView();
        } else if (requestCode == 111) {
            // Shows the loader while the ad loads. The chosen video is loaded only after
            // onAdClosed runs.
            this.pdeditor.setVisibility(View.VISIBLE);
            final InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                public void onAdFailedToLoad(int errorCode) {
                    onAdClosed();
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    SB_VideoEditor.this.pdeditor.setVisibility(View.GONE);
                    // The reload runs only after the ad is closed, or has failed to load.
                    Uri contentURI = intent.getData();
                    contentURI.getPath();
                    // getPath reads the "_data" column; a null result leaves the current video in
                    // place.
                    String videoPath = SB_VideoEditor.this.getPath(contentURI);
                    if (videoPath != null) {
                        SB_VideoEditor.path = videoPath;
                        // The reload waits 500 ms. It rebuilds the timeline for the screen width,
                        // then repeats the loading steps from onCreate for the new path.
                        new Handler().postDelayed(new Runnable() {
                            @SuppressLint({"NewApi"})
                            public void run() {
                                DisplayMetrics displaymetrics = new DisplayMetrics();
                                SB_VideoEditor.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                                SB_VideoEditor.this.mTimeLineView.recall(displaymetrics.widthPixels);
                                SB_VideoEditor.this.videoPlayerState.setStart(0);
                                SB_VideoEditor.this.video.setVideoPath(SB_VideoEditor.path);
                                SB_VideoEditor.this.video.seekTo(100);
                                SB_VideoEditor.this.duration_orig = SB_VideoEditor.this.video.getDuration() + "";
                                SB_VideoEditor.this.mTimeLineView.setVideo(Uri.parse(SB_VideoEditor.path));
                                SB_VideoEditor.this.mediaMetadataRetriever.setDataSource(SB_VideoEditor.path);
                                SB_VideoEditor.bmpmeasure = SB_VideoEditor.this.mediaMetadataRetriever.getFrameAtTime();
                            }
                        }, 500);
                        // The listener is set right away, and setVideoPath only runs 500 ms later,
                        // so the new video is prepared with this listener already in place and the
                        // range is recomputed.
                        SB_VideoEditor.this.video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            public void onPrepared(MediaPlayer mp) {
                                SB_VideoEditor.this.mMaxDuration = SB_VideoEditor.this.video.getDuration() * 1000;
                                SB_VideoEditor.this.onVideoPrepared(mp);
                            }
                        });
                    }
                }
            });
            mInterstitialAd.loadAd(adRequest);
        } else if (requestCode == 999) {
            // The picked image goes to SB_Crop_Image, and its result returns under request 10.
            this.pdeditor.setVisibility(View.VISIBLE);
            final InterstitialAd mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                public void onAdFailedToLoad(int errorCode) {
                    onAdClosed();
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    SB_VideoEditor.this.pdeditor.setVisibility(View.GONE);
                    SB_VideoEditor.this.check_photo = true;
                    // The image URI is handed over through a static field, set before the crop
                    // screen starts.
                    SB_Crop_Image.selectedImageUri = intent.getData();
                    Intent cropIntent = new Intent(SB_VideoEditor.this, SB_Crop_Image.class);
                    startActivityForResult(cropIntent, 10);
                }
            });
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Adds the cropped photo as a touch-movable overlay: a blurred copy (radius 30) at alpha 230
     * of 255. frame1 is resized to the video view and centred. currentView then sets the bars, and
     * if their values change, the listeners apply opacity 50/75 and blur 50 to the new view.
     */
    private void addImge() {
        ImageView image = new ImageView(this);
        this.bmp1 = SB_Util.bmpsticker;
        image.setImageBitmap(Blureimg(this.bmp1, 30));
        image.setAlpha(230);
        image.setOnTouchListener(new SB_MultiTouchListener());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.video.getWidth(), this.video.getHeight());
        layoutParams.gravity = Gravity.CENTER;
        this.frame1.setLayoutParams(layoutParams);
        this.frame1.addView(image);
        mViews.add(image);
        currentView(image);
    }


    /**
     * Makes v the target of the opacity and blur bars and restores its stored values, or 50 for a
     * value not yet set.
     */
    public static void currentView(View v) {
        view = v;
        pos = mViews.indexOf(view);
        if (SB_Util.seek1[pos] != null) {
            sb_opacity.setProgress(SB_Util.seek1[pos]);
        } else {
            sb_opacity.setProgress(50);
        }
        if (SB_Util.seek[pos] != null) {
            sb_border.setProgress(SB_Util.seek[pos]);
        } else {
            sb_border.setProgress(50);
        }
    }

    /**
     * Resolves a content URI to a file path through the "_data" column and closes the cursor
     * before returning. It returns null when the query gives no cursor.
     */
    public String getPath(Uri contentUri) {
        String[] proj = new String[]{"_data"};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow("_data");
            cursor.moveToFirst();
            String videoPath = cursor.getString(column_index);
            cursor.close();
            return videoPath;
        }
        return null;
    }

    /**
     * Stores the length, picks the initial range, and seeks back to 0, which replaces the seek to
     * mStartPosition made inside setSeekBarPosition. mOnK4LVideoListener is notified only if it
     * was set.
     */
    private void onVideoPrepared(@NonNull MediaPlayer mp) {
        this.mDuration = this.video.getDuration();
        this.duration_orig = "" + (this.mDuration / 1000.0);
        setSeekBarPosition();
        this.video.seekTo(0);
        setTimeFrames();
        setTimeVideo(0);
        if (this.mOnK4LVideoListener != null) {
            this.mOnK4LVideoListener.onVideoPrepared();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
            }
        }, 1000);
    }

    private void setTimeVideo(int position) {
        String seconds = getString(R.string.short_seconds);
    }

    private void setTimeFrames() {
        String seconds = getString(R.string.short_seconds);
    }

    /**
     * If the video is at least mMaxDuration long, a window of that size centred on the middle is
     * chosen: mDuration 60000 with mMaxDuration 20000 gives 20000 to 40000. Otherwise the range is
     * the whole video. mTimeVideo is set to the full length in both cases.
     */
    private void setSeekBarPosition() {
        if (this.mDuration >= this.mMaxDuration) {
            this.mStartPosition = (this.mDuration / 2) - (this.mMaxDuration / 2);
            this.mEndPosition = (this.mDuration / 2) + (this.mMaxDuration / 2);
            // Integer percent: 20000 * 100 / 60000 = 33, and 40000 gives 66.
            this.mRangeSeekBarView.setThumbValue(0, (this.mStartPosition * 100) / this.mDuration);
            this.mRangeSeekBarView.setThumbValue(1, (this.mEndPosition * 100) / this.mDuration);
        } else {
            this.mStartPosition = 0;
            this.mEndPosition = this.mDuration;
        }
        setProgressBarPosition(this.mStartPosition);
        this.video.seekTo(this.mStartPosition);
        this.mTimeVideo = this.mDuration;
        this.mRangeSeekBarView.initMaxWidth();
    }

    /**
     * Converts ms to the top bar's 0 to 1000 scale, so 15000 of 60000 gives 250. The long cast
     * avoids overflow, and nothing happens while mDuration is 0.
     */
    private void setProgressBarPosition(int position) {
        if (this.mDuration > 0) {
            this.mHolderTopView.setProgress((int) (((long) position * 1000) / this.mDuration));
        }
    }

    /**
     * Sends the current position to listeners. true reaches every listener, including the
     * range-end check; false reaches only the indicator at index 1.
     */
    void notifyProgressUpdate(boolean all) {
        if (this.mDuration != 0) {
            int position = this.video.getCurrentPosition();
            if (all) {
                for (SB_OnProgressVideoListener item : this.mListeners) {
                    // Percent is computed in int and then passed as a float. Position 15000 of
                    // 60000 gives 25.0. The mDuration check above avoids a division by zero.
                    item.updateProgress(position, this.mDuration, (position * 100) / this.mDuration);
                }
                return;
            }
            this.mListeners.get(1).updateProgress(position, this.mDuration, (100 * position) / this.mDuration);
        }
    }

    /**
     * SB_OnK4LVideoListener and SB_OnTrimVideoListener callbacks have no effect in this class.
     */
    public void onVideoPrepared() {
    }

    public void cancelAction() {
    }

    public void getResult(Uri uri) {
    }

    public void onError(String message) {
    }

    public void onTrimStarted() {
    }

    /**
     * An open dialog is cancelled and the retriever released, so they do not outlive the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.cancel();
        }
        try {
            // An exception from release is only logged, so onDestroy still completes.
            this.mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SB_MainActivity after the default back handling, then finishes this editor.
     */
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, SB_MainActivity.class));
        finish();
    }

    /**
     * Writes the bitmap as a PNG into overlay_img under external storage, using a name made from
     * the current time in ms. PNG is lossless, so the quality value 90 has no effect; a failure is
     * only logged.
     */
    private void SaveIamge(Bitmap finalBitmap) {
        String extStorageDirectory = Environment.getExternalStorageDirectory().getPath() + "/";
        File file = new File(extStorageDirectory + "overlay_img");
        file.mkdirs();
        String fname = "Image-" + System.currentTimeMillis() + ".png";
        SB_VideoEditor.file = new File(file, fname);
        // A file left under the same name is deleted before writing.
        if (SB_VideoEditor.file.exists()) {
            SB_VideoEditor.file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(SB_VideoEditor.file);
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a sticker from sticker_bitmap, adds it to frame1 at the video view's size, and makes
     * it the one being edited.
     */
    private void addStickerView() {
        final SB_StickerViews stickerv = new SB_StickerViews(this);
        stickerv.setImageBitmap(sticker_bitmap);
        stickerv.setOperationListener(new SB_StickerViews.OperationListener() {
            public void onDeleteClick() {
                // Delete removes the sticker from mStickerViews and from frame1, but stickerList
                // keeps it.
                SB_VideoEditor.this.mStickerViews.remove(stickerv);
                SB_VideoEditor.this.frame1.removeView(stickerv);
            }

            // Moves edit mode to the tapped sticker. mCurrentView is already set, because adding a
            // sticker makes it current.
            public void onEdit(SB_StickerViews stickerView) {
                SB_VideoEditor.this.mCurrentView.setInEdit(false);
                SB_VideoEditor.this.mCurrentView = stickerView;
                SB_VideoEditor.this.mCurrentView.setInEdit(true);
            }

            public void onTop(SB_StickerViews stickerView) {
                int position = SB_VideoEditor.this.mStickerViews.indexOf(stickerView);
                // This reorders mStickerViews only. The order of frame1's children is not changed
                // here.
                if (position != SB_VideoEditor.this.mStickerViews.size() - 1) {
                    SB_StickerViews stickerView2 = (SB_StickerViews) SB_VideoEditor.this.mStickerViews.remove(position);
                    SB_VideoEditor.this.mStickerViews.add(SB_VideoEditor.this.mStickerViews.size(), stickerView2);
                }
            }
        });
        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(this.video.getWidth(), this.video.getHeight());
        lpView.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.frame1.addView(stickerv, lpView);
        this.mStickerViews.add(stickerv);
        setCurrentEdit(stickerv);
        this.stickerList.add(this.mCurrentView);
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is cleared before the new one is
     * marked.
     */
    private void setCurrentEdit(SB_StickerViews stickerView) {
        if (this.mCurrentView != null) {
            this.mCurrentView.setInEdit(false);
        }
        this.mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }
}
