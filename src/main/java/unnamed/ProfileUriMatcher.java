/*
 * Extends UriMatcher so that registering a pattern also classifies its code;
 * matchesProfileOrLookup later uses that to tell whether a matched URI targets the profile. It
 * only knows codes registered through addURI beforehand. The three collections are static, so
 * every instance reads and writes the same ones.
 */
package unnamed;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ProfileUriMatcher extends UriMatcher {
    public static final Pattern pathSeparator = Pattern.compile("/");
    public static final List<Integer> profileCodes = ListUtils2.newArrayList();
    public static final Map<Integer, Integer> lookupPositions = Maps.newHashMap();
    public static final Map<Integer, Integer> wildcardPositions = Maps.newHashMap();

    public ProfileUriMatcher(int code) {
        super(code);
    }

    public boolean matchesProfileOrLookup(Uri uri) {
        // An unmatched URI yields the constructor's no-match code, which appears in no collection
        // unless a pattern was registered with it, so the result is false.
        int code = match(uri);
        if (this.profileCodes.contains(Integer.valueOf(code))) {
            return true;
        }
        String segmentValue;
        if (this.lookupPositions.containsKey(Integer.valueOf(code))) {
            // UriMatcher's "#" matches only digit segments, so the segment at this position parses
            // as a long, and isProfileId decides on that id.
            int pos = this.lookupPositions.get(Integer.valueOf(code)).intValue();
            if (ContactsContract2.isProfileId(Long.parseLong(uri.getPathSegments().get(pos)))) {
                return true;
            }
        } else if (this.wildcardPositions.containsKey(Integer.valueOf(code))) {
            // For a "*" following lookup or as_vcard, only the literal segment "profile" marks the
            // profile.
            segmentValue = uri.getPathSegments().get(this.wildcardPositions.get(Integer.valueOf(code)).intValue());
            if ("profile".equals(segmentValue)) {
                return true;
            }
        }
        return false;
    }

    // Records which codes address the profile and where their id or lookup segment sits.
    @Override
    public void addURI(String authority, String path, int code) {
        super.addURI(authority, path, code);
        if (path != null) {
            boolean previousIsLookup = false;
            String[] segments = pathSeparator.split(path);
            if (segments != null) {
                for (int i = 0; i < segments.length; i++) {
                    String segment = segments[i];
                    if (segment.equals("profile")) {
                        this.profileCodes.add(Integer.valueOf(code));
                        // A profile segment anywhere classifies the whole code, so the rest of the
                        // path is not examined.
                        return;
                    } else if (segment.equals("lookup") || segment.equals("as_vcard")) {
                        previousIsLookup = true;
                    } else {
                        if (segment.equals("#")) {
                            this.lookupPositions.put(Integer.valueOf(code), Integer.valueOf(i));
                        } else if (segment.equals("*") && previousIsLookup) {
                            this.wildcardPositions.put(Integer.valueOf(code), Integer.valueOf(i));
                        }
                        // Resetting here means a "*" counts only when it comes directly after
                        // lookup or as_vcard.
                        previousIsLookup = false;
                    }
                }
            }
        }
    }
}
