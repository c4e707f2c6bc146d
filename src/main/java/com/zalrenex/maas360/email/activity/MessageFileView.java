/*
 * Shows an email file (such as an attachment) opened from an intent, on a screen whose parsing and
 * display are done by the embedded MessageFileViewFragment. onCreate passes the intent's data URI,
 * MIME type and extras to the fragment, then starts a background task that resolves the file's
 * display name for the toolbar title. The fragment reports progress back through the callbacks
 * here: onContentLoaded shows a progress dialog, then onContentReady or onLinkSelected dismisses
 * it. Tearing down the screen dismisses that dialog and cancels any task still tracked by
 * mTaskRunner.
 */
package com.zalrenex.maas360.email.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import com.zalrenex.maas360.android.pim.R;

import unnamed.BackgroundExecutor;
import unnamed.CollectionUtils;
import unnamed.FileLogger;
import unnamed.ResourceIds3;
import unnamed.SdkActivity;
import unnamed.WindowSetup;

public class MessageFileView extends SdkActivity implements MessageViewFragmentBase.MessageViewCallbacks {
    public ActionBar mActionBar;
    public MessageFileViewFragment mFragment;

    /**
     * Every ParseMessageTask registers with this tracker through its constructor, so
     * callSuperOnDestroy can cancel it.
     */
    public final BackgroundExecutor.Tracker mTaskRunner = new BackgroundExecutor.Tracker();
    public ProgressDialog mProgressDialog = null;

    @Override
    @SuppressLint("InlinedApi")
    public void callSuperOnCreate(Bundle savedInstanceState) {
        super.callSuperOnCreate(savedInstanceState);
        WindowSetup.apply(this);
        setContentView(R.layout.message_file_view);
        setSupportActionBar((Toolbar) findViewById(ResourceIds3.maas_common_toolbar));
        mActionBar = getSupportActionBar();
        mActionBar.setElevation(14);
        mFragment = (MessageFileViewFragment) getSupportFragmentManager().findFragmentById(ResourceIds3.message_file_view_fragment);
        mFragment.setCallbacks(this);
        mFragment.setFragmentVisible(true);
        final Uri uri = getIntent().getData();
        // Without a data URI there is nothing to open, so the screen closes before the fragment is
        // given a message.
        if (uri == null) {
            FileLogger.logWarning("Email", "Insufficient intent parameter.  Closing...");
            finish();
            return;
        }
        // -1 is the default when the intent has no id, and the fragment then skips the calendar
        // message lookup.
        mFragment.setMessageId(getIntent().getLongExtra("id",-1));
        mFragment.setFileName(getIntent().getStringExtra("fileName"));
        mFragment.setEmailAddress(getIntent().getStringExtra("emailAddress"));
        mFragment.openMessage(uri);
        mFragment.setMimeType(getIntent().getType());
        // Resolves the title off the UI thread; onPostExecute sets it once the name is known.
        new ParseMessageTask(uri).execute(new Void[0]);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void callSuperOnDestroy() {
        super.callSuperOnDestroy();
        // The dialog belongs to this activity's window, so it is dismissed before the activity
        // goes away.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mTaskRunner.cancelAll();
    }

    @Override
    public void onLoadFailed() {
        finish();
    }

    public class ParseMessageTask extends BackgroundExecutor<Void, Void, String> {
        public final Uri mUri;

        public ParseMessageTask(Uri uri) {
            super(mTaskRunner);
            mUri = uri;
        }

        @Override
        public String doInBackground(Void... argv) {
            return CollectionUtils.getDisplayName(MessageFileView.this, mUri);
        }

        @Override
        public void onPostExecute(String title) {
            // When no display name can be resolved, the toolbar keeps its current title.
            if (title == null) {
                return;
            }

            setTitle2(title);
        }
    }

    public final void setTitle2(String subject) {
        // The resolved name is formatted into the eml_view_title string, so the title is that
        // resource's text with the name as its argument.
        mActionBar.setTitle(getString(R.string.eml_view_title, subject));
    }

    @Override
    public void onContentLoaded() {
        // The fragment calls this from createMessage, which may block while waiting for the RPMSG
        // callback, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CharSequence message = getText(R.string.message_view_parse_message_toast);
                // The dialog is cancelable but not on an outside touch, so only a back press
                // cancels it, and cancelling closes the whole screen.
                mProgressDialog = ProgressDialog.show(MessageFileView.this, null, message,
                        false, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
        });
    }

    @Override
    public void onLinkSelected(String query) {
        // Called by the fragment when loading fails; the text it passes is not shown, and a fixed
        // string resource is shown as a toast instead.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        CollectionUtils.showToast(MessageFileView.this, R.string.message_view_display_attachment_toast);
    }

    @Override
    public void onContentReady() {
        // Called by the fragment once the message has loaded successfully.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onUrlClicked(String searchTerm, boolean backward) {
        return WindowSetup.search(this, searchTerm, -1, -1, backward);
    }

    @Override
    public List<String> getActionModeWhitelistedActions() {
        // Only these two actions stay in the text selection action mode, in this order: previous,
        // then next.
        final String previous = getString(R.string.find_previous);
        final String find = getString(R.string.find_next);
        final List<String> whitelistedActions = new ArrayList<String>();
        whitelistedActions.add(previous);
        whitelistedActions.add(find);
        return whitelistedActions;
    }
}
