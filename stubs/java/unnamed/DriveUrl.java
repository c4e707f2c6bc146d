/*
 * Stands in for the Drive client library's request URL (see DriveService).
 */
package unnamed;

public class DriveUrl {
    public final String url;

    public DriveUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
