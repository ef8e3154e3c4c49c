/*
 * Immutable holder for one created video's display name, URI string and file path, each set once
 * in the constructor.
 */
package sb.trilochan.photoonvideo;

public class SB_CreatedGridviewItem {

    public final String video_name, video_uri, video_original_path;

    public SB_CreatedGridviewItem(String video_name, String video_uri,String video_original_path) {
        this.video_name = video_name;
        this.video_uri = video_uri;
        this.video_original_path=video_original_path;

    }
}
