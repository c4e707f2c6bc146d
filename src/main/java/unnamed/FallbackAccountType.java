/*
 * A contacts account type with no account type or data set, shown with the phone title and the
 * contacts icon. Its constructor registers a fixed list of data kinds in order. It always reports
 * contacts as writable.
 */
package unnamed;

import android.content.Context;

public class FallbackAccountType extends BaseAccountType {
    public FallbackAccountType(Context context) {
        // Delegates with a null package name, so both the resource package and the sync adapter
        // package stay null.
        this(context, null);
    }

    public FallbackAccountType(Context context, String packageName) {
        this.accountType = null;
        this.dataSet = null;
        this.titleRes = R.string.account_phone;
        this.iconRes = R.drawable.ic_launcher_contacts;
        this.resourcePackageName = packageName;
        this.syncAdapterPackageName = packageName;
        // If any addDataKind call throws a ValidationException, the remaining kinds are skipped
        // and initialized is not set to true here. The error is logged, not rethrown, so
        // construction still succeeds.
        try {
            addDataKindStructuredName(context);
            addDataKindDisplayName(context);
            addDataKindPhoneticName(context);
            addDataKindNickname(context);
            addDataKindPhone(context);
            addDataKindEmail(context);
            addDataKindStructuredPostal(context);
            addDataKindIm(context);
            addDataKindOrganization(context);
            addDataKindPhoto(context);
            addDataKindNote(context);
            addDataKindWebsite(context);
            addDataKindSipAddress(context);
            this.initialized = true;
        } catch (AccountRecord.ValidationException ex) {
            FileLogger.logError("FallbackAccountType", ex, "Problem building account type");
        }
    }

    @Override
    public boolean areContactsWritable() {
        return true;
    }
}
