/*
 * Static lookup data: lowercase file extensions treated as documents and MIME types treated as
 * email, both filled once in the static initializer. Also holds an access-state enum and a content
 * URI for presence. HashSet lookups are case-sensitive, so only these exact lowercase strings
 * match.
 */
package unnamed;

import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class DocumentTypes {

    public static final Set<String> documentExtensions = new HashSet<String>();
    public static final Set<String> emailMimeTypes = new HashSet<String>();

    static {
        documentExtensions.add("xls");
        documentExtensions.add("xlsx");
        documentExtensions.add("doc");
        documentExtensions.add("docx");
        documentExtensions.add("ppt");
        documentExtensions.add("pptx");
        documentExtensions.add("txt");
        documentExtensions.add("pdf");
        documentExtensions.add("csv");
        documentExtensions.add("rtf");
        documentExtensions.add("hwp");
        documentExtensions.add("asc");
        emailMimeTypes.add("application/eml");
        emailMimeTypes.add("message/rfc822");
        emailMimeTypes.add("application/msg");
        emailMimeTypes.add("application/vnd.ms-outlook");
        emailMimeTypes.add("application/x-microsoft-rpmsg-message");
    }

    public enum AccessState {
        NOT_CHECKED, ACCESSIBLE, INACCESSIBLE;

        AccessState() {
        }

        /**
         * Returns a new array on every call, with the three states in declaration order, so
         * callers can change it without affecting anyone else.
         */
        public static AccessState[] allStates() {
            return new AccessState[]{NOT_CHECKED, ACCESSIBLE, INACCESSIBLE};
        }
    }

    public static class PresenceUris {
        /**
         * Parsed once, when PresenceUris is initialized, and shared from then on.
         */
        public static final Uri presenceUri = Uri.parse("content://securechat.providers.example/presence");
    }
}
