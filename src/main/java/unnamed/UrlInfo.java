/*
 * Immutable holder for a URL, its label and a flag; the constructor also accepts skipTls and color
 * but stores neither.
 */
package unnamed;

public final class UrlInfo {
    public final String label;
    public final String url;
    public final boolean flagged;

    public UrlInfo(String url, String label, boolean skipTls, int color, boolean flagged) {
        this.url = url;
        this.label = label;
        this.flagged = flagged;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getUrl() {
        return this.url;
    }
}
