/*
 * Lists the stored S/MIME certificates for one email account: either all of them, or the
 * candidates for the encryption or signing certificate, depending on type. A loader builds grouped
 * rows off the main thread. A content observer on the certificate URI restarts it whenever data
 * there changes, and the adapter redraws from the replaced row list. In selection modes each row
 * shows a radio button, and checking one writes that certificate's fingerprint into the account's
 * S/MIME settings, which are saved as JSON on the account. In type 1 with S/MIME supported, an
 * options menu starts an import chooser whose returned URIs are opened and handed to
 * AttachmentUploader, and a context menu deletes the long-pressed certificate.
 */
package unnamed;

import org.apache.commons.lang3.StringUtils;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalrenex.maas360.email.activity.EmailSettingsActivity;
import com.zalrenex.maas360.emailcommon.smime.SMIMESettingsInfo;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmimeCertificatesFragment extends BasePreferenceFragment implements EmailSettingsActivity.BackPressHandler, AdapterView.OnItemClickListener {
	public static final String TAG = "ho0";
    /**
     * The host activity, cast in onCreate; it must be a BaseActivity2.
     */
    public BaseActivity2 activity;
    /**
     * Serves both as the loader's certificate source and as the target of deletions.
     */
    public ContextSingleton certificateStore;
    /**
     * Rows currently displayed, mixing section headers and certificate rows; onLoadFinished
     * replaces the whole list and the adapter reads it directly by position.
     */
    public List<CertificateRow> entries;
    public EmailAccount account;
    public Context context;
    public ListView listView;
    public LoaderManager loaderManager;
    /**
     * Holds the encryption and signing selections; it is restored from saved state or parsed from
     * the account, and changed in place by the radio buttons.
     */
    public SMIMESettingsInfo settingsInfo;
    public int type; // 0 and 1 list all certificates (1 also offers import and deletion), 2 selects the encryption and 3 the signing certificate

    public SmimeCertificatesFragment() {
        super();
        entries = new ArrayList<>();
    }

    /**
     * Bound to the main looper, so restartLoader runs on the UI thread; it is registered in
     * onCreateView and unregistered in onDestroyView.
     */
    public ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loaderManager.restartLoader(0, null, loaderCallbacks);
        }
    };

    /**
     * Loader id 0 is used by initLoader, restartLoader and destroyLoader alike.
     */
    public LoaderManager.LoaderCallbacks<List<CertificateRow>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<CertificateRow>>() {
        @Override
        public Loader<List<CertificateRow>> onCreateLoader(int id, Bundle args) {
            return new CertificateLoader(context, type, certificateStore, account);
        }

        @Override
        public void onLoadFinished(Loader<List<CertificateRow>> loader, List<CertificateRow> rows) {
            entries = rows;
            // listView stays null until onCreateView has run, so a load finishing earlier only
            // stores the rows.
            if (listView != null) {
                ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            }
        }

        // No action on reset, so entries keeps its last rows.
        @Override
        public void onLoaderReset(Loader<List<CertificateRow>> loader) {
        }
    };

    /**
     * A row is a header when certificate is null and only label is set; the adapter draws such
     * rows as section titles and disables them.
     */
    public static class CertificateRow {
		public StoredCertificate certificate;
        public String label;

        public CertificateRow(StoredCertificate certificate) {
            this.certificate = certificate;
        }

        public CertificateRow(String label) {
            this.label = label;
        }

        /**
         * A null certificate list adds no rows.
         */
        public static void addCertificates(List<CertificateRow> rows, List<StoredCertificate> certificates) {
            if (certificates != null) {
                for (StoredCertificate certificate : certificates) {
                    rows.add(new CertificateRow(certificate));
                }
            }
        }
    }

    /**
     * Selection modes 2 and 3 get their own titles; every other type uses the general certificate
     * title.
     */
    @Override
    public int getTitleResId() {
        switch (this.type) {
        case 2:
            return R.string.smime_select_encryption_title;
        case 3:
            return R.string.smime_select_signing_title;
        default:
            return R.string.smime_certificate_title;
        }
    }

    /**
     * Back presses need no handling in this screen.
     */
    @Override
    public void handleBack() {
    }

    /**
     * Request code 0 is the one showImportPicker starts with. Picked files arrive as intent data,
     * as a URI list under EXTRA_STREAM, or as clip-data items, and only the first form present is
     * read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 0) {
            FileLogger.logWarning(TAG, "Got unexpected request code: " + requestCode);
        } else if (resultCode == Activity.RESULT_OK && intent != null) {
            try {
                if (intent.getData() != null) {
                    addAttachment(intent.getData());
                } else if (intent.hasExtra("android.intent.extra.STREAM")) {
                    for (Uri uri : intent.<Uri>getParcelableArrayListExtra("android.intent.extra.STREAM")) {
                        addAttachment(uri);
                    }
                } else if (intent.getClipData() != null) {
                    int itemCount = intent.getClipData().getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        Uri uri = intent.getClipData().getItemAt(i).getUri();
                        if (uri != null) {
                            addAttachment(uri);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including the IllegalStateException from an unopenable URI, stops
                // the remaining URIs and shows one toast.
                FileLogger.logError(TAG, e, "Exception when adding attachment");
                CollectionUtils.showToast(activity, R.string.error_adding_attachment);
            }
        }
    }

    /**
     * Every context-menu item deletes the certificate at the long-pressed position.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        deleteCertificate(((AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo()).position);
        return true;
    }

    /**
     * Arguments are read before the saved-state check. After recreation, account, type and
     * settings come from the bundle, so the fragment keeps its in-memory selection instead of
     * rereading the account's stored JSON.
     */
    @Override
    public void onCreate(Bundle bundle) {
        FileLogger.logDebug("Email", "SMIMECertificatesFragment onCreate");
        super.onCreate(bundle);
        this.activity = (BaseActivity2) getActivity();
        this.context = this.activity.getApplicationContext();
        this.loaderManager = getLoaderManager();
        this.certificateStore = ContextSingleton.getInstance(this.context);
        long accountId = getArguments().getLong("accountId");
        int type = getArguments().getInt("type", 0);
        if (bundle != null) {
            this.account = (EmailAccount) bundle.getParcelable("account");
            this.type = bundle.getInt("type");
            this.settingsInfo = (SMIMESettingsInfo) bundle.getParcelable("SMIMESettingsInfo");
            return;
        }
        // First creation loads the account by id and parses its smimeSettings JSON into
        // settingsInfo.
        this.account = EmailAccount.getAccountById(this.context, accountId);
        this.settingsInfo = SMIMESettingsInfo.fromJson(this.account.smimeSettings);
        this.type = type;
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        this.activity.getMenuInflater().inflate(MenuResourceIds.certificate_context_menu, contextMenu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        if (this.type == 1) {
            menuInflater.inflate(MenuResourceIds.certificate_list_menu, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Notifications for descendant URIs also count, so a change below the certificate URI
        // reloads the list too.
        this.context.getContentResolver().registerContentObserver(StoredCertificate.OTHER_CONTENT_URI, true, this.contentObserver);
        View view = layoutInflater.inflate(R.layout.certificate_list_fragment, viewGroup, false);
        this.listView = (ListView) view.findViewById(ResourceIds3.listView);
        this.listView.setAdapter(new CertificateAdapter());
        this.listView.setOnItemClickListener(this);
        // Deletion and import are offered only in type 1 when S/MIME is supported.
        if (this.type == 1 && AppContext.isSmimeSupported()) {
            registerForContextMenu(this.listView);
            setHasOptionsMenu(true);
        }
        // initLoader reuses an existing loader with id 0 if one is running; otherwise it creates
        // one through onCreateLoader.
        this.loaderManager.initLoader(0, null, this.loaderCallbacks);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up, so neither the observer nor the loader delivers results
        // into a destroyed view.
        this.context.getContentResolver().unregisterContentObserver(this.contentObserver);
        this.loaderManager.destroyLoader(0);
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Header rows have no certificate, so a click on them opens nothing; otherwise the details
        // dialog is looked up by fingerprint.
        StoredCertificate certificate = this.entries.get(position).certificate;
        if (certificate != null) {
            CertificateDetailsDialog.show(this.activity, certificate.getFingerprint(), this.activity.getString(R.string.smime_title_cert_details));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the add item is handled; returning false leaves other items to the host.
        if (menuItem.getItemId() != ResourceIds3.add) {
            return false;
        }
        showImportPicker();
        return true;
    }

    /**
     * These keys must match the ones onCreate reads back from the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putParcelable("account", this.account);
        bundle.putInt("type", this.type);
        bundle.putParcelable("SMIMESettingsInfo", this.settingsInfo);
    }

    /**
     * Opens the URI read-only. An open failure is logged and then raised as IllegalStateException,
     * which onActivityResult catches. Closing the wrapped stream also closes the descriptor. The
     * uploader is shown 250 ms later on the main thread, named after the URI's last path segment
     * and tied to the account's email address.
     */
    public final void addAttachment(final Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileLogger.logInfo(TAG, "loading uri " + uri);
        try {
            parcelFileDescriptor = this.context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            FileLogger.logError(TAG, e, "Exception attempting to open attachment");
        } catch (SecurityException e) {
            FileLogger.logError(TAG, e, "Security Exception attempting to open attachment");
        }
        if (parcelFileDescriptor == null) {
            throw new IllegalStateException("Unable to open attachment " + uri);
        }
        final InputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(parcelFileDescriptor);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AttachmentUploader.show(SmimeCertificatesFragment.this.activity, new AttachmentUploader.Request.Builder(uri.getLastPathSegment(), SmimeCertificatesFragment.this.account.emailAddress).setInputStream(inputStream).build());
            }
        }, 250);
    }

    /**
     * Offers a single intent aimed at this app's own package; the chosen item starts with request
     * code 0, which onActivityResult expects.
     */
    public final void showImportPicker() {
        List<Intent> intents = new ArrayList<>();
        intents.add(new Intent("com.zalrenex.maas360.email_IMPORT_EXTERNAL_FILES").setPackage(this.context.getPackageName()));
        IntentHelper.ChooserListener listener = new IntentHelper.ChooserListener() {
            @Override
            public void onShow2() {
            }

            @Override
            public void onDismiss2() {
            }

            @Override
            public void onItemSelected(IntentHelper.ChooserItem chooserItem) {
                SmimeCertificatesFragment.this.startActivityForResult(new Intent(chooserItem.intent), 0);
            }
        };
        IntentHelper.showAppChooser(this.activity, intents, getString(R.string.smime_import_title), listener, SdkActivator.getMaaS360PackageName2());
    }

    /**
     * Header rows are skipped. The displayed list is not changed here; it changes only when a
     * reload delivers new rows.
     */
    public final void deleteCertificate(int position) {
		StoredCertificate cert = this.entries.get(position).certificate;
        if (cert != null) {
            this.certificateStore.deleteEntry(cert);
        }
    }

    /**
     * Writes the whole settings object, both selections, as JSON into the account's smimeSettings
     * column.
     */
    public final void saveSettings() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("smimeSettings", this.settingsInfo.toJson());
        this.account.update(this.context, contentValues);
    }

    public class CertificateAdapter extends BaseAdapter {
        public int getCount() {
            return SmimeCertificatesFragment.this.entries.size();
        }

        public Object getItem(int position) {
            return SmimeCertificatesFragment.this.entries.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Reuses recycled views. Certificate rows show the display name and issuer, and header
         * rows hide that block and show only the label.
         */
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = SmimeCertificatesFragment.this.activity.getLayoutInflater().inflate(R.layout.certificate_list_item, viewGroup, false);
            }
            TextView titleView = (TextView) view.findViewById(ResourceIds3.title);
            TextView descriptionView = (TextView) view.findViewById(ResourceIds3.description);
            final RadioButton radioButton = (RadioButton) view.findViewById(ResourceIds3.selector);
            View certInfoView = view.findViewById(ResourceIds3.cert_info);
            TextView titleInfoView = (TextView) view.findViewById(ResourceIds3.title_info);
            final CertificateRow certificateRow = (CertificateRow) getItem(position);
            if (certificateRow.certificate != null) {
                certInfoView.setVisibility(View.VISIBLE);
                titleInfoView.setVisibility(View.GONE);
                StoredCertificate storedCertificate = certificateRow.certificate;
                titleView.setText(storedCertificate.getDisplayName(true));
                descriptionView.setText(storedCertificate.getIssuerCommonName());
                if (SmimeCertificatesFragment.this.type == 2 || SmimeCertificatesFragment.this.type == 3) {
                    radioButton.setVisibility(View.VISIBLE);
                    // The old listener is cleared before setChecked, so restoring a recycled
                    // view's state cannot fire the previous row's listener and save the wrong
                    // certificate.
                    radioButton.setOnCheckedChangeListener(null);
                    radioButton.setFocusable(false);
                    // A row is checked when its fingerprint matches the stored key for the current
                    // mode. StringUtils.equals treats two nulls as equal, so a null fingerprint
                    // also matches an unset key.
                    if ((SmimeCertificatesFragment.this.type == 2 && StringUtils.equals(SmimeCertificatesFragment.this.settingsInfo.mEncryptCertificateKey, storedCertificate.getFingerprint())) || (SmimeCertificatesFragment.this.type == 3 && StringUtils.equals(SmimeCertificatesFragment.this.settingsInfo.mSignCertificateKey, storedCertificate.getFingerprint()))) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Only checking saves. The redraw then unchecks the previously
                            // selected row, because every row's checked state is derived from
                            // settingsInfo.
                            if (isChecked) {
                                if (SmimeCertificatesFragment.this.type == 2) {
                                    SmimeCertificatesFragment.this.settingsInfo.mEncryptCertificateKey = certificateRow.certificate.getFingerprint();
                                } else if (SmimeCertificatesFragment.this.type == 3) {
                                    SmimeCertificatesFragment.this.settingsInfo.mSignCertificateKey = certificateRow.certificate.getFingerprint();
                                }
                                SmimeCertificatesFragment.this.saveSettings();
                                if (SmimeCertificatesFragment.this.listView != null) {
                                    ((BaseAdapter) SmimeCertificatesFragment.this.listView.getAdapter()).notifyDataSetChanged();
                                }
                            }
                        }
                    });
                } else {
                    radioButton.setVisibility(View.GONE);
                }
            } else {
                certInfoView.setVisibility(View.GONE);
                titleInfoView.setVisibility(View.VISIBLE);
                titleInfoView.setText(certificateRow.label);
            }
            return view;
        }

        /**
         * Headers are disabled, so they cannot be clicked or long-pressed.
         */
        public boolean isEnabled(int position) {
            return ((CertificateRow) getItem(position)).certificate != null;
        }
    }

    public static class CertificateLoader extends AsyncTaskLoader<List<CertificateRow>> {
        public EmailAccount account;
        public SmimeCertificateStore repository;
        public int type;

        public CertificateLoader(Context context, int type, SmimeCertificateStore repository, EmailAccount account) {
            super(context);
            this.type = type;
            this.repository = repository;
            this.account = account;
        }

        /**
         * The source depends on type: all entries for 0 and 1, and findByEmail with the account's
         * address for 2 and 3; any other type yields no rows. Certificates with a private-key
         * fingerprint count as personal, others with e-mail text as public, and the rest as root.
         * Each group is sorted and gets a header only when non-empty; 2 personal, 0 public and 1
         * root give header, p1, p2, header, r1, which is 5 rows.
         */
        public List<CertificateRow> loadInBackground() {
            long startTime = System.currentTimeMillis();
            List<StoredCertificate> certificates = new ArrayList<>();
            if (this.type == 0 || this.type == 1) {
                certificates = this.repository.getAllEntries();
            } else if (this.type == 2) {
                certificates = this.repository.findByEmail(this.account.emailAddress, 3);
            } else if (this.type == 3) {
                certificates = this.repository.findByEmail(this.account.emailAddress, 5);
            }
            List personalCertificates = new ArrayList();
            List publicCertificates = new ArrayList();
            List rootCertificates = new ArrayList();
			for (StoredCertificate storedCertificate : certificates) {
                if (storedCertificate.hasPrivateKeyFingerprint()) {
                    personalCertificates.add(storedCertificate);
                } else if (!TextUtils.isEmpty(storedCertificate.getEmailAddressesText())) {
                    publicCertificates.add(storedCertificate);
                } else {
                    rootCertificates.add(storedCertificate);
                }
            }
            Collections.sort(personalCertificates, new CertificateComparator());
            Collections.sort(publicCertificates, new CertificateComparator());
            Collections.sort(rootCertificates, new CertificateComparator());
            List<CertificateRow> rows = new ArrayList();
            if (personalCertificates.size() > 0) {
                rows.add(new CertificateRow(getContext().getString(R.string.smime_personal_certificates)));
                CertificateRow.addCertificates(rows, personalCertificates);
            }
            if (publicCertificates.size() > 0) {
                rows.add(new CertificateRow(getContext().getString(R.string.smime_public_certificates)));
                CertificateRow.addCertificates(rows, publicCertificates);
            }
            if (rootCertificates.size() > 0) {
                rows.add(new CertificateRow(getContext().getString(R.string.smime_root_certificates)));
                CertificateRow.addCertificates(rows, rootCertificates);
            }
            FileLogger.logInfo(TAG, "Loading entries took " + (System.currentTimeMillis() - startTime) + " ms");
            return rows;
        }

        /**
         * Always loads afresh because no result is cached, so every start triggers a full query.
         */
        public void onStartLoading() {
            forceLoad();
        }
    }

    public static class CertificateComparator implements Comparator<StoredCertificate> {
        public Collator collator = Collator.getInstance();

        // Entries with e-mail addresses come first, then entries with a subject name; each group sorted by collation
        @Override
        public int compare(StoredCertificate first, StoredCertificate second) {
            // Collation follows the default locale captured when the comparator is created.
            if (!TextUtils.isEmpty(first.getEmailAddressesText()) && !TextUtils.isEmpty(second.getEmailAddressesText())) {
                return this.collator.compare(first.getEmailAddressesText(), second.getEmailAddressesText());
            }
            if (!TextUtils.isEmpty(first.getEmailAddressesText())) {
                return -1;
            }
            if (!TextUtils.isEmpty(second.getEmailAddressesText())) {
                return 1;
            }
            if (!TextUtils.isEmpty(first.getSubjectCommonName()) && !TextUtils.isEmpty(second.getSubjectCommonName())) {
                return this.collator.compare(first.getSubjectCommonName(), second.getSubjectCommonName());
            }
            if (!TextUtils.isEmpty(first.getSubjectCommonName())) {
                return -1;
            }
            if (!TextUtils.isEmpty(second.getSubjectCommonName())) {
                return 1;
            }
            // Certificates without either field compare equal; Collections.sort is stable, so they
            // keep the order the store returned.
            return 0;
        }
    }
}
