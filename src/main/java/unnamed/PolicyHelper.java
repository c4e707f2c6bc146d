package unnamed;

import android.text.Html;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app policy's restriction of mail to outside domains, applied to a message being composed:
 * content from (or to) addresses the policy restricts may be sent on but not edited, unless the
 * policy only warns.
 */
public class PolicyHelper {

    /** The restriction type by which the policy only warns the user. */
    public static final String WARN_USER = "warnUser";

    /**
     * Whether the HTML holds text (quoted from the original) beyond its markup.
     */
    public static boolean hasQuotedText(String html) {
        return !TextUtils.isEmpty(html) && !TextUtils.isEmpty(Html.fromHtml(html).toString().trim());
    }

    /**
     * How the policy treats mail to restricted domains (warnUser, or a blocking type), or null
     * when it does not restrict it.
     */
    public static String getSendPolicy(Account2.EmailMessage2 message, PimAppPolicy policy) {
        return policy != null ? policy.getRestrictEmailToExternalDomainType() : null;
    }

    /**
     * Whether the policy's domain list names the disallowed domains (rather than the allowed
     * ones).
     */
    public static boolean getPolicyBlocks(PimAppPolicy policy, Account2.EmailMessage2 message) {
        return policy != null && policy.isDisallowedDomainsForEmails();
    }

    /**
     * The addresses the policy's domain list restricts.
     */
    public static List<String> filterRecipients(ContactPair[] recipients, PimAppPolicy policy) {
        List<String> restricted = new ArrayList<String>();
        List<String> domains = policy != null ? policy.getAllowedDomains() : null;
        if (domains == null || domains.isEmpty()) {
            return restricted;
        }
        boolean disallowList = policy.isDisallowedDomainsForEmails();
        for (ContactPair recipient : recipients) {
            String address = recipient.getAddress();
            if (address == null || address.indexOf('@') < 0) {
                continue;
            }
            String domain = address.substring(address.indexOf('@') + 1).toLowerCase();
            boolean listed = false;
            for (String listedDomain : domains) {
                if (domain.equalsIgnoreCase(listedDomain.trim())) {
                    listed = true;
                    break;
                }
            }
            if (listed == disallowList) {
                restricted.add(address);
            }
        }
        return restricted;
    }

    /**
     * Sendable (and so editable) unless the policy blocks mail to restricted domains and some
     * address is restricted.
     */
    public static boolean checkSendable(PimAppPolicy policy, String sendPolicy, List<String> restricted,
            boolean blocks) {
        if (policy == null || TextUtils.isEmpty(sendPolicy) || WARN_USER.equals(sendPolicy)) {
            return true;
        }
        return restricted.isEmpty();
    }
}
