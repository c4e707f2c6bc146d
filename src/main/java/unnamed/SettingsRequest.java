package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link MailboxCursorLoader} whose search selection is built from the parameters of its config.
 */
public class SettingsRequest extends MailboxCursorLoader {
    public final SearchConfig config;
    public Context context;

    public SettingsRequest(final Context context, final SearchConfig config, final int mailboxId) {
        super(context, config, mailboxId);

        // The config is checked before it is stored, so an invalid config fails construction.
        Checks2.checkState(config.isValid());
        this.config = config;
        this.context = context;

    }

    @Override
    public String buildSearchQuery() {
        final SearchParams params = config.getSearchParams();

        // Address list, filled only when an address is set
        List<String> emailAddresses = new ArrayList<>();
        if (!TextUtils.isEmpty(params.emailAddress)) {
            // Arrays.asList gives a fixed-size list, so nothing can be added to it later.
            emailAddresses = Arrays.asList(params.emailAddress);
        }

        return AttachmentUtils2.buildSearchSelection(context, mailboxId, params.searchText, params.searchField,
                emailAddresses,
                params.subject, params.startDate, params.endDate, params.hasAttachment, params.unreadOnly,
                params.flaggedOnly, params.folderId,
                params.sortOrder);
    }
}
