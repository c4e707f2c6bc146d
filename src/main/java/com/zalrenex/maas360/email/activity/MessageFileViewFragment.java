/*
 * Loads one email file from a URI and shows it through the MessageViewFragmentBase machinery,
 * choosing a loader from the MIME type. RPMSG files are opened through RpmsgManager. An
 * RpmsgCallback then hands back a stream and protection info, and createMessage waits on syncLock
 * until that callback has run. MSG/Outlook files go to loadMsg, and all other types go to loadEml.
 * Before loading, the hosting activity is told to show progress, and afterwards it is told either
 * that the content is ready or that loading failed. openMessage must be called exactly once, with
 * a non-null URI, before onActivityCreated runs. A static openCount tracks live instances, so that
 * the controller is released only when the last one is destroyed.
 */
package com.zalrenex.maas360.email.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.Map;

import com.zalrenex.maas360.android.pim.R;

import unnamed.Account2;
import unnamed.AgentRegistry;
import unnamed.FileLogger;
import unnamed.MenuResourceIds;
import unnamed.MsalAuthService;
import unnamed.PimAppPolicy;
import unnamed.ProtectionInfo;
import unnamed.ResourceIds3;
import unnamed.RpmsgDetails;
import unnamed.RpmsgManager;
import unnamed.StreamCallback;
import unnamed.ViewFinder;

public class MessageFileViewFragment extends MessageViewFragmentBase {
    public Uri uri;
    public View rootView;
    public static final String TAG = "MessageFileViewFragment";
    /**
     * Set by RpmsgCallback and consumed, then cleared, in createMessage; protectionInfo follows
     * the same lifecycle.
     */
    public InputStream stream;
    public ProtectionInfo protectionInfo;
    public final Object syncLock = new Object();
    /**
     * Guarded by syncLock: cleared before an RPMSG open starts and set by either callback path,
     * which ends the wait in createMessage.
     */
    private boolean rpmsgDone;
    public long messageId;
    public String emailAddress;
    public String fileName;
    public String mimeType;
    /** Whether the quick dial item shows: the body read holds dial-in numbers. */
    public boolean flagB;

    @Override
    public void onViewRestored() {
        super.onViewRestored();
        // The quick reply button is hidden again each time the view is restored.
        ViewFinder.setVisibility(rootView, ResourceIds3.fab_quick_reply, View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Paired with the decrement in onDestroy; the count is shared by all instances.
        openCount++;
    }

    @Override
    public void onCancel() {
        // Nothing to undo when the search closes: onViewRestored puts the view back.
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    @Override
    public void onBodyLoadedResume() {
		// flagB becomes true only when the loaded body produced a non-empty possibleNumbers list,
		// and invalidating the menu then re-runs onCreateOptionsMenu to apply it.
		if (possibleNumbers != null && !possibleNumbers.isEmpty()) {
			flagB = true;
		} else {
			flagB = false;
		}
        getActivity().invalidateOptionsMenu();
        super.onBodyLoadedResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuResourceIds.file_message_view_fragment_options, menu);
		
		MenuItem item = menu.findItem(ResourceIds3.quick_dial);
		// The quick dial item's visibility is changed only when it differs from flagB.
		if (item != null && item.isVisible() != flagB) {
			item.setVisible(flagB);
		}
        MenuItem printMenuItem = menu.findItem(ResourceIds3.print);
        // This code can only show the print item; otherwise its visibility stays as the inflated
        // menu gives it.
        if (canPrint() && AgentRegistry.getInstance() != null && AgentRegistry.getInstance().isPrintEnabled()) {
            printMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ResourceIds3.quick_dial) {
			showDialInDialog();
			return true;
		} else if(item.getItemId() == ResourceIds3.print) {
			printMessage();
			return true;
		} else if (item.getItemId() == ResourceIds3.searchInEmail) {
			// Starts a search with an empty term and, with no early return, still passes the item
			// on to the superclass.
			startSearchMode("");
		}
        return super.onOptionsItemSelected(item);
    }

    public class RpmsgCallback implements StreamCallback {

        @Override
        public void onStreamReady(InputStream inputStream, ProtectionInfo nWRights, String mimeType) {
            FileLogger.logInfo(TAG, "RpmsgRMSSDKCallback - onSuccess");
            // The fields are written before the lock is taken, and the waiting thread reacquires
            // syncLock after notify, so it sees these writes.
            stream = inputStream;
            protectionInfo = nWRights;
            synchronized (syncLock) {
                rpmsgDone = true;
                syncLock.notify();
            }
        }

        @Override
        public void onFailure() {
            FileLogger.logInfo(TAG, "RpmsgRMSSDKCallback - onFailure");
            // A null stream is what createMessage treats as RPMSG failure.
            stream = null;
            synchronized (syncLock) {
                rpmsgDone = true;
                syncLock.notify();
            }
        }
    }

    public static int openCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        ViewFinder.setVisibility(rootView, ResourceIds3.fab_expand_menu_button, View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // openCount is decremented first, so the controller is released only when the count
        // reaches zero and the activity is not merely being recreated for a configuration change.
        if ((--openCount == 0) && (!getActivity().isChangingConfigurations())) {
            getController().release();
        }
    }

    public void setMimeType(String type) {
        this.mimeType = type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void openMessage(Uri uri) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " openMessage");
        }
        // A second call throws, so the URI is fixed for the life of the fragment.
        if (this.uri != null) {
            throw new IllegalStateException();
        }
        if (uri == null) {
            throw new IllegalArgumentException();
        }
        this.uri = uri;
    }

    @Override
    public Account2.EmailMessage2 createMessage(Activity activity) {
        if (FileLogger.isVerboseEnabled()) {
            FileLogger.logDebug("Email", this + " openMessageSync");
        }
        // The activity shows its progress dialog before any loading starts.
        callbacks.onContentLoaded();
        Account2.EmailMessage2 message;
        // The MIME type is compared case-insensitively, and a null mimeType matches none of the
        // types, so it falls through to loadEml.
        if ("application/x-microsoft-rpmsg-message".equalsIgnoreCase(mimeType)) {
            FileLogger.logInfo(TAG, "Opening RPMSG");
            String authority = null;
            boolean openRpmsgAfrticleEnabled = false;
            boolean embedded = false;
            String redirect = "exampleapp://adal/auth";
            Map<String,String> proxy=null;
            // Without a policy, authority and proxy stay null and both flags stay false.
            PimAppPolicy pimAppPolicy = AgentRegistry.getPolicy();
            if (pimAppPolicy != null) {
                authority = pimAppPolicy.getAuthority();
                openRpmsgAfrticleEnabled = pimAppPolicy.isOpenRpmsgEnabled();
                embedded = pimAppPolicy.isEmbedded();
                proxy=pimAppPolicy.getProxy();
            }
            if (MsalAuthService.getInstance(context).isMsalEnabled()) {
                redirect = "msauth://com.zalrenex.maas360.android.pim/SIGNATURE_HASH_PLACEHOLDER";
            }
            RpmsgDetails rpmsgDetails = new RpmsgDetails(fileName, mimeType, uri);
            // The flag is reset before opening, so that a completion left over from an earlier
            // call cannot end this wait early.
            synchronized (syncLock) {
                rpmsgDone = false;
            }

            RpmsgManager.getInstance().openRpmsg(context, activity, rpmsgDetails, new RpmsgCallback(), authority,
                openRpmsgAfrticleEnabled, false, MsalAuthService.getInstance(context).isMsalEnabled(), redirect,
                emailAddress, embedded, proxy);
            // Blocks until RpmsgCallback reports success or failure.
            try {
                synchronized (syncLock) {
                    // The loop re-checks the flag, so it returns at once if the callback already
                    // ran before the wait, and it also survives spurious wakeups.
                    while (!rpmsgDone) {
                        syncLock.wait();
                    }
                }
            } catch (InterruptedException e) {
            }
            // An interrupt leaves the wait with stream possibly still null, and that case gives a
            // null message here.
            if (stream != null) {
                Account2.EmailMessage2 calendarMessage = null;
                // An id of -1 (no id extra) skips the calendar lookup, and loadRpmsg then receives
                // a null calendar message.
                if (messageId != -1){
                    long calendarMessageId = Account2.CalendarAttachment.lookupMessageId(context, messageId);
                    calendarMessage = Account2.EmailMessage2.getMessageById(context, calendarMessageId);
                }
                message = getController().loadRpmsg(stream, protectionInfo, calendarMessage);
            } else
                message = null;
            // Clearing these fields keeps a later call from reusing this stream or its rights.
            stream = null;
            protectionInfo = null;
        } else if ("application/msg".equalsIgnoreCase(mimeType) ||
            "application/vnd.ms-outlook".equalsIgnoreCase(mimeType)) {
            message = getController().loadMsg(uri);
        } else {
            message = getController().loadEml(uri);
        }

        // A null message from any of the three loaders takes this path, and the activity then
        // dismisses its dialog and shows a toast.
        if (message == null) {
            String error = getString(R.string.message_view_display_attachment_toast);
            callbacks.onLinkSelected(error);
            return null;
        } else {
            callbacks.onContentReady();
            return message;
        }
    }

    @Override
    public Account2.EmailMessage2 loadMessage(Activity activity) {
        Account2.EmailMessage2 message = null;
		// Re-reads the current message by its id, and returns null if no message is set yet.
		if( getMessage() != null ){
			message = Account2.EmailMessage2.getMessageById(activity, getMessage().id);
		}
        return message;
    }

    @Override
    public void bindMessage(Account2.EmailMessage2 message, boolean recalculateEnabledList) {
        // Only messages whose flagLoaded equals 1 may be bound; any other value throws.
        if (message.flagLoaded != 1) {
            throw new IllegalStateException();
        }
        super.bindMessage(message, recalculateEnabledList);
    }

    @Override
    public void startSearchMode(String searchTerm) {
        super.startSearchMode(searchTerm);
        // The action mode starts after the superclass has set up search state.
        actionModeCallback.start(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enforces that openMessage ran before the activity finished creating this fragment.
        if (uri == null) {
            throw new IllegalStateException();
        }
    }
}
