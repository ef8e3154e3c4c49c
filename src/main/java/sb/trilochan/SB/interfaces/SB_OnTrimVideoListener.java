/*
 * Callbacks for a trim: started, done with the result's Uri, cancelled, or failed with a message.
 */
package sb.trilochan.SB.interfaces;

import android.net.Uri;

public interface SB_OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
