/*
 * Parses "pattern|app" entries and tests candidate URLs against the pattern. parse splits the
 * entry on a literal pipe and passes the first piece to setUrl. setUrl strips an Exact, Starts or
 * Ends wrapper, records the matching match type, and lowercases what remains. matches lowercases
 * the candidate and applies that rule, so matching ignores case. Without a wrapper the rule stays
 * CONTAINS.
 */
package unnamed;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * A trusted URL entry of the form "pattern|app", where the pattern may be
 * wrapped in Exact(...), Starts(...) or Ends(...) to select how it is matched.
 */
public class TrustedUrl {
    public String url;
    public String app;

    public MatchType matchType = MatchType.CONTAINS;

    public static TrustedUrl parse(String urlString) {
        if(TextUtils.isEmpty(urlString))
            return null;

        TrustedUrl url = null;

        // split takes a regex, and a bare "|" there is an empty alternation, so quoting is needed
        // to split on the pipe character itself. Any pieces after the second are ignored.
        String[] pieces = urlString.split(Pattern.quote("|"));

        // Trailing empty pieces are dropped, so an input of just "|" yields zero pieces and parse
        // returns null.
        if(pieces != null && pieces.length > 0) {
            url = new TrustedUrl();
            url.setUrl(pieces[0]);

            if(pieces.length > 1)
                url.setApp(pieces[1]);
        }

        return url;
    }

    public String getApp() {
        // Treats an empty app as absent and returns null for it.
        return app != null && app.length() > 0 ? app : null;
    }

    public boolean matches(String urlString) {
        if(urlString == null || url == null)
            return false;

        switch(matchType) {
            case CONTAINS:
                // The pattern was already lowercased by setUrl, so only the candidate needs
                // lowering.
                return urlString.toLowerCase().contains(url);
            case EXACT:
                return urlString.toLowerCase().equals(url);
            case STARTS:
                return urlString.toLowerCase().startsWith(url);
            case ENDS:
                return urlString.toLowerCase().endsWith(url);
            default:
                return false;
        }
    }

    public void setApp(String app) {
        // Trimming happens after the emptiness check, so "  " is stored as an empty string and
        // getApp then reports null.
        if(app != null && app.length() > 0)
            this.app = app.trim();
        else
            this.app = null;
    }

    public void setUrl(String url) {
        this.url = url;

        // Wrapper names are checked before lowercasing and are case-sensitive. "Starts(Abc)"
        // becomes pattern "abc" with STARTS, while "exact(x)" stays CONTAINS with the pattern
        // "exact(x)".
        if(this.url.startsWith("Exact(") && this.url.endsWith(")")) {
            this.url = this.url.substring("Exact(".length(), this.url.length() -1);
            matchType = MatchType.EXACT;
        } else
        if(this.url.startsWith("Starts(") && this.url.endsWith(")")) {
            this.url = this.url.substring("Starts(".length(), this.url.length() -1);
            matchType = MatchType.STARTS;
        } else
        if(this.url.startsWith("Ends(") && this.url.endsWith(")")) {
            this.url = this.url.substring("Ends(".length(), this.url.length() -1);
            matchType = MatchType.ENDS;
        }

        this.url = this.url.toLowerCase();
    }

    @Override
    public String toString() {
        // The labels are fixed text and do not follow the field names.
        return "TrustedURL [mURL=" + url + ", mApp=" + app + ", mMatchSetting=" + matchType + "]";
    }

    public enum MatchType {
        CONTAINS,
        STARTS,
        ENDS,
        EXACT
    }
}
