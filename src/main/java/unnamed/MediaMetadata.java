/*
 * Holds the descriptive fields of one media item and defines value equality over all nine of them.
 * equals requires exactly the same class and compares strings with TextUtils.equals, which counts
 * two nulls as equal. hashCode mixes only uri and title; since equal objects always share both,
 * the hash stays consistent with equals.
 */
package unnamed;

import androidx.core.util.ObjectsCompat;

import android.net.Uri;
import android.text.TextUtils;

public final class MediaMetadata {

    public static MediaMetadata EMPTY = new MediaMetadata();

    public Uri uri;
    public String title;
    public String artist;
    public String album;
    public String artwork;
    public String description;
    public int mediaType;
    public Uri iconUri;

    public long duration;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so only objects of exactly this class can compare
        // equal.
        if (MediaMetadata.class != obj.getClass()) {
            return false;
        }
        MediaMetadata other = (MediaMetadata) obj;
        if (!ObjectsCompat.equals(uri, other.uri)) {
            return false;
        }
        if (!TextUtils.equals(title, other.title)) {
            return false;
        }
        if (mediaType != other.mediaType) {
            return false;
        }
        if (!TextUtils.equals(artist, other.artist)) {
            return false;
        }
        if (!TextUtils.equals(album, other.album)) {
            return false;
        }
        if (!TextUtils.equals(artwork, other.artwork)) {
            return false;
        }
        if (!TextUtils.equals(description, other.description)) {
            return false;
        }
        if (this.duration != other.duration) {
            return false;
        }
        if (!ObjectsCompat.equals(iconUri, other.iconUri)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // With uri and title both null the result is 31 * 31 = 961, which is also the hash of a
        // freshly built instance such as EMPTY.
        int result = 31 + ((uri == null) ? 0 : uri.hashCode());
        return 31 * result + ((title == null) ? 0 : title.hashCode());
    }
}
