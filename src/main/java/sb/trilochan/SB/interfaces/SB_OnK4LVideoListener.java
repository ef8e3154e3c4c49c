/*
 * Callback for when the video has been prepared.
 */
package sb.trilochan.SB.interfaces;

public interface SB_OnK4LVideoListener {
    void onVideoPrepared();
}
