/*
 * Builds the mailbox list selection from the search parameters of a search-result ListContext. It
 * passes them, with the mailbox id, to EmailMessageUtils.buildSearchSelection.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.zalrenex.maas360.email.activity.ListContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link MailboxCursorLoader} whose search selection is built from the parameters of its config.
 */
public class SettingsRequest extends MailboxCursorLoader {
    public final ListContext config;
    public Context context;

    public SettingsRequest(final Context context, final ListContext config, final int mailboxId) {
        super(context, config, mailboxId);

        // Construction fails unless the config is a search result, so buildSearchQuery can rely on
        // getSearchQuery.
        Checks2.checkState(config.isSearchResult());
        this.config = config;
        this.context = context;

    }

    @Override
    public String buildSearchQuery() {
        final SearchQuery params = config.getSearchQuery();

        // Address list, filled only when an address is set
        List<String> emailAddresses = new ArrayList<>();
        // An empty or null mTo leaves the list empty; otherwise it holds that one value in a
        // fixed-size list.
        if (!TextUtils.isEmpty(params.mTo)) {
            emailAddresses = Arrays.asList(params.mTo);
        }

        return EmailMessageUtils.buildSearchSelection(context, mMailboxId, params.mSearchFolderId, params.mFrom,
                emailAddresses,
                params.mSubject, params.mStartTimeMillis, params.mEndTimeMillis, params.mIsUnread, params.mIsHighPriority,
                params.mIsFlagged, params.mWithAttachments,
                false);
    }
}
