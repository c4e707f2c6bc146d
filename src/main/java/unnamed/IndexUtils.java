/*
 * Builds address book index bundles and reads boolean flags from a Uri's encoded query.
 * getBooleanQueryParam finds a key and asks matchesParamAt whether =0 or =false follows it.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

public class IndexUtils {

    public static final Bundle buildIndexBundle(final String[] titles, final int[] counts) {
        final Bundle indices = new Bundle();
        indices.putStringArray("address_book_index_titles", titles);
        indices.putIntArray("address_book_index_counts", counts);
        return indices;
    }

    public static boolean matchesParamAt(final String queryString, final int offset, final String target, final boolean ignoreCase) {
        // When the region matches, offset plus target length lies within the string, so charAt
        // below cannot run past the end. The value must end there or at '&', so =0 matches in
        // a=0&b but not in a=01.
        if (queryString.regionMatches(ignoreCase, offset, target, 0, target.length())) {
            final int queryStringLength = queryString.length();
            final int targetLength = target.length();
            final int offsetAndTarget = offset + targetLength;
            if (queryStringLength == offsetAndTarget || queryString.charAt(offsetAndTarget) == '&') {
                return true;
            }
        }

        return false;
    }

    public static final class IndexFields {
        public static final String[] INDEX_FIELDS;
        static {
            INDEX_FIELDS = (new String[]{"letter", "count"});
        }
    }

    public static boolean getBooleanQueryParam(final Uri uri, final String key, final boolean defaultValue) {
        boolean result = defaultValue;

        final String queryString = uri.getEncodedQuery();
        if (queryString != null) {
            // Uses the first occurrence of key anywhere in the query. A key that is present counts
            // as true unless it is followed by =0 or a case-insensitive =false; for example, flag
            // and flag=1 both give true.
            final int keyStringHint = queryString.indexOf(key);
            if (keyStringHint != -1) {
                final int key_position = keyStringHint + key.length();
                if (matchesParamAt(queryString, key_position, "=0", false) || matchesParamAt(queryString, key_position, "=false", true)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }

        return result;
    }

}
