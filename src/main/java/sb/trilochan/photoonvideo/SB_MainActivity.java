/*
 * The button opens the system video picker. On a successful result, the returned content Uri is
 * turned into a file path by querying its "_data" column, and SB_VideoEditor is started with that
 * path.
 */
package sb.trilochan.photoonvideo;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * The launcher: the user picks a video and its file path opens SB_VideoEditor as the extra "path".
 */
public class SB_MainActivity extends Activity {
    /**
     * Request code that ties the picker's result back to this request.
     */
    static final int PICK_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sb_main);
        findViewById(R.id.btn_select_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request, a cancel, or a result without a Uri is ignored.
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The editor reads the file path, as the media provider's "_data" column gives it.
        Cursor cursor = getContentResolver().query(data.getData(), new String[]{"_data"}, null, null, null);
        if (cursor == null) {
            return;
        }
        // An empty cursor or a null value leaves path null, and nothing opens.
        // getColumnIndexOrThrow throws if the provider has no such column.
        String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        cursor.close();
        if (path != null) {
            startActivity(new Intent(this, SB_VideoEditor.class).putExtra("path", path));
        }
    }
}
