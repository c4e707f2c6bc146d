package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360PIMAppConfig;
import com.zalrenex.maas360.email.Controller;
import com.zalrenex.maas360.mobilethreatdetectionsdk.model.MTDPhishingEmail;
import com.zalrenex.maas360.mobilethreatdetectionsdk.model.MTDPhishingEmails;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account2.EmailMessage2;

/**
 * Provides utility methods for phishing email module.
 *
 * 
 */
public class PhishingChecker {
	/**
	 * TAG for logging.
	 */
	public static final String TAG = "QU";

	/**
	 * Lock guarding the creation of the instance.
	 */
	public static final Object LOCK = new Object();

	/**
	 * Unique instance for this class.
	 */
	public static PhishingChecker instance = null;

	/**
	 * Instance returned in place of the unique instance when set.
	 *
	 */
	public static PhishingChecker testInstance = null;

	/**
	 * The Android context.
	 */
	public final Context context;

	/**
	 * The handler that performs phishing operations in background.
	 */
	public final Handler handler;

	/**
	 * The public URI to access the phishing emails via the
	 * FirstPartyAppDataProvider.
	 */
	public static final Uri PHISHING_EMAILS_URI = new Uri.Builder()
			.scheme(ContentResolver.SCHEME_CONTENT)
			.authority("com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider")
			.appendPath("secure_email_phishing_emails")
			.build();

	/**
	 * Returns the singleton instance of PhishingChecker.
	 *
	 * @param context The android context.
	 * @return The unique instance of PhishingChecker.
	 */
	public static PhishingChecker getInstance(Context context) {
		// The real instance is always created, starting its background thread, even when
		// testInstance is set and returned instead.
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new PhishingChecker(context);
				}
			}
		}

		if (testInstance != null) {
			return testInstance;
		}
		return instance;
	}

	/**
	 * Create a new phishing checker.
	 *
	 * @param context the Android context.
	 */
	public PhishingChecker(Context context) {
		this.context = context;
		// Every instance starts its own thread, and the timestamp keeps thread names apart. The
		// thread is started first because its looper exists only once it runs.
		final HandlerThread thread = new HandlerThread("MTDPhishingThread-" + System.currentTimeMillis());
		thread.start();
		handler = new PhishingHandler(context, thread);
		// Queues an initial what=2 message, the same one any later policy change sends.
		onPolicyChanged();
	}

	/**
	 * Checks the email with the specified message id against phishing
	 * databases. Returns immediately and the message state will be updated
	 * asynchronously.
	 *
	 * @param messageId ID of the message to check.
	 */
	public void checkMessage(long messageId) {
		FileLogger.logInfo(TAG, "checkEmailMessage " + "messageId=" + messageId);
		// When phishing is disabled, the request is dropped, not queued for later.
		if (!isEnabled()) {
			FileLogger.logInfo(TAG, "Email phishing disabled, not checking message");
			return;
		}
		// The what codes 0 here, 1 and 2 below must agree with the cases PhishingHandler handles.
		Message messageObj = Message.obtain(handler, 0,
				new PhishingHandler.MessageId(messageId));
		messageObj.sendToTarget();
	}


	/**
	 * Removes phishing emails. Returns whether the operation completed
	 * successfully.
	 *
	 * @return true if no error occurred.
	 */
	public boolean removePhishingEmails() {
		try {
			final List<EmailMessage2> messages = queryPhishingEmails();
			// With no phishing messages, the Controller is never touched and the call returns
			// true.
			if (messages.size() > 0) {
				final long[] ids = new long[messages.size()];
				for (int i = 0; i < messages.size(); i++) {
					ids[i] = messages.get(i).id;
				}

				final Controller controller = Controller.getInstance(context);
				controller.discardMessages(ids);
			}
		} catch (Exception e) {
			// Any failure in either the query or the delete is logged and reported as false.
			FileLogger.logError(TAG, e);
			return false;
		}
		return true;
	}

	/**
	 * Queries all messages with phishing state in the mailboxes of type 0.
	 *
	 * @return A list of messages with phishing state.
	 */
	public final List<EmailMessage2> queryPhishingEmails() {
		Cursor cursor = null;

		final List<EmailMessage2> messages = new ArrayList<>();
		final List<String> inboxMailboxIds = new ArrayList<>();
		try {
			// Get the ids of the mailboxes of type 0.
			cursor = context.getContentResolver().query(
					Mailbox2.CONTENT_URI,
					new String[] { "_id" },
					"type=?",
					new String[] { Integer.toString(0) },
					null);

			// Convert them to strings for the next query.
			while (cursor != null && cursor.moveToNext()) {
				// Ids come from getLong, so each joined value is a decimal number.
				inboxMailboxIds.add(Long.toString(cursor.getLong(0)));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			// Search for messages with the given phishing state and in one
			// of the specified mailboxes.
			String sel = "mtdPhishingState=? AND mailboxKey IN ("
					+ StringUtils3.join(inboxMailboxIds, ",") + ")";
			// The state value 3 is bound as an argument, while the mailbox ids are inlined into
			// the clause.
			String[] args = new String[] {
					Integer.toString(3) };

			// The cursor variable is reused. The first cursor was already closed by the finally
			// block above.
			cursor = context
					.getContentResolver().query(EmailMessage2.CONTENT_URI,
							EmailMessage2.CONTENT_PROJECTION, sel, args, null);
			// Create a list of emails with the given phishing state.
			while (cursor != null && cursor.moveToNext()) {
				final EmailMessage2 message = Account2.restoreContent(cursor,
						EmailMessage2.class);
				messages.add(message);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return messages;

	}

	/**
	 * Gets the app configuration from AccountAuthStore.
	 *
	 * @return the app config.
	 */
	public final MaaS360PIMAppConfig getAppConfig() {
		try {
			return AccountAuthStore.getInstance(false).getPimAppConfig();
		} catch (final AuthException2 e) {
			FileLogger.logError(TAG, e);
		}
		return null;
	}


	/**
	 * Returns email addresses of administrator, or null without a configuration.
	 *
	 * @return Admin emails.
	 */
	public String[] getAdminEmails() {
		MaaS360PIMAppConfig appConfig = getAppConfig();

		if (appConfig != null) {
			return appConfig.getEmailPhishingAdminEmails();
		} else {
			return null;
		}
	}

	/**
	 * Returns emails coa label.
	 *
	 * @return Coa label.
	 */
	public String getCoaLabel() {
		MaaS360PIMAppConfig appConfig = getAppConfig();
		if (appConfig != null) {
			return appConfig.getEmailPhishingCoaLabel();
		} else {
			// Labels fall back to "", while admin emails, policy id and version fall back to null.
			// Callers must handle both.
			return "";
		}
	}

	/**
	 * Returns indicator label.
	 *
	 * @return emails indicator label.
	 */
	public String getIndicatorLabel() {
		MaaS360PIMAppConfig appConfig = getAppConfig();
		if (appConfig != null) {
			return appConfig.getEmailPhishingIndicatorLabel();
		} else {
			return "";
		}
	}

	/**
	 * Returns email phishing policy id.
	 *
	 * @return Policy Id.
	 */
	public String getPolicyId() {
		MaaS360PIMAppConfig appConfig = getAppConfig();

		if (appConfig != null) {
			return appConfig.getEmailPhishingPolicyId();
		} else {
			return null;
		}
	}

	/**
	 * Returns email phishing policy version.
	 *
	 * @return Policy version.
	 */
	public String getPolicyVersion() {
		MaaS360PIMAppConfig appConfig = getAppConfig();

		if (appConfig != null) {
			return appConfig.getEmailPhishingPolicyVersion();
		} else {
			return null;
		}
	}

	/**
	 * Returns the handler used to dispatch operations to the phishing queue.
	 *
	 * @return The handler.
     * 
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Always returns false.
	 *
	 * @param urlLowerCase The LOWERCASE URL to check.
	 * @return False.
	 */
	public boolean isPhishingUrl(String urlLowerCase) {
		return false;
	}

	/**
	 * Returns true is phishing is enabled by admin policy.
	 *
	 * @return True if phishing is enabled by admin policy.
	 */
	public boolean isEnabled() {
		MaaS360PIMAppConfig appConfig = getAppConfig();

		if (appConfig != null) {
			return appConfig.isEmailPhishingEnabled();
		} else {
			return false;
		}
	}

	/**
	 * return true if phishing notify admin is enabled by admin policy.
	 *
	 * @return true if phishing shouldNotifyAdmin enabled by admin policy
	 */
	public boolean shouldNotifyAdmin() {
		MaaS360PIMAppConfig appConfig = getAppConfig();

		if (appConfig != null) {
			return appConfig.isEmailPhishingShouldNotifyAdmin();
		} else {
			return false;
		}
	}

	/**
	 * return true if phishing notify user is enabled by admin policy.
	 *
	 * @return true if phishing notify user enabled by admin policy
	 */
	public boolean shouldNotifyUser() {
		MaaS360PIMAppConfig appConfig = getAppConfig();

		if (appConfig != null) {
			return appConfig.isEmailPhishingShouldNotifyUser();
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the normalized URL matches one of the saved URLs.
	 *
	 * @param originalUrl   The URL to check.
	 * @param savedUrls The saved phishing URLs
	 * @return True if a saved URL matches
	 */
	public boolean checkUrl(String originalUrl, List<PhishingUrl> savedUrls) {
		// Only the normalized candidate is compared, exactly and case-sensitively. Saved URLs must
		// already be in normalized form to match.
		String normalizedUrl = normalizeUrl(originalUrl);
		FileLogger.logInfo(TAG, "phishing check url: " + originalUrl + " normalizedUrl: " + normalizedUrl);

		// A null list never matches.
		if (savedUrls != null) {
			for (PhishingUrl savedUrl : savedUrls) {
				String saved = savedUrl.getUrl();
				if (TextUtils.equals(saved, normalizedUrl)) {
					FileLogger.logInfo(TAG, "Phishing url detected with match: " + savedUrl);
					return true;
				}
			}
		}

		return false;
	}

	public String normalizeUrl(String url) {
		try {
			// If the url doesn't have a scheme, crudely pick http
			Uri uri = Uri.parse(url);
			// Input such as "host:8080/x" already parses with scheme "host", so it gets no prefix.
			if (TextUtils.isEmpty(uri.getScheme())) {
				uri = Uri.parse("http://" + url);
			}
			uri = uri.normalizeScheme();
			Uri.Builder uriBuilder = uri.buildUpon().clearQuery().fragment(null);

			String result = uriBuilder.build().toString();
			if (result.endsWith("/")) {
				result = result.substring(0, result.length() - 1);
			}
			return result;
		} catch (Exception e) {
			// On any failure the input is returned unchanged, so it can still equal an identical
			// saved URL.
			FileLogger.logError(TAG, e, "Cannot normalize: " + url);
			return url;
		}
	}

	/**
	 * Notifies the background handler that the policy changed. Returns
	 * immediately.
	 */
	public void onPolicyChanged() {
		FileLogger.logInfo(TAG, "onPolicyChanged");
		// Posted even when phishing is disabled, unlike checkMessage and
		// onReputationResultReceived.
		Message messageObj = Message.obtain(handler,
				2, null);
		messageObj.sendToTarget();
	}

	/**
	 * Called when we receive the result of a reputation query.
	 */
	public void onReputationResultReceived() {
		FileLogger.logInfo(TAG, "onReputationResultReceived");
		if (!isEnabled()) {
			FileLogger.logInfo(TAG, "Email phishing disabled, not processing reputation result");
			return;
		}

		Message messageObj = Message.obtain(handler,
				1, null);
		messageObj.sendToTarget();
	}

	/**
	 * Synchronizes the list of phishing emails with the phishing emails
	 * content provider.
	 */
	public void syncPhishingEmails() {
		Cursor cursor = null;
		try {
			// Not supported below agent version 750.
			if (AgentAppInfo.getAgentVersion() < 750) {
				return;
			}

			// This goes through getInstance, so a set testInstance decides this check.
			if (!PhishingChecker.getInstance(context).isEnabled()) {
				return;
			}

			cursor = context.getContentResolver().query(PHISHING_EMAILS_URI, null, null, null, null);

			// Holds the JSON last written to the provider, or null when the provider returns no
			// row.
			final String key = cursor != null && cursor.moveToFirst()
					? cursor.getString(cursor.getColumnIndex("secure_email_phishing_emails_key"))
					: null;
			// The cursor is closed and nulled early so the finally block does not close it twice.
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}

			final List<EmailMessage2> messages = queryPhishingEmails();
			final List<MTDPhishingEmail> phishingEmails = new ArrayList<>();
			for (EmailMessage2 emailMessage : messages) {
				// The sender shown is the first contact's name, else its address, else "".
				final ContactPair contactPair = ContactPair.parseFirst(emailMessage.fromList);
				String senderName = "";
				if (contactPair != null) {
					if (!TextUtils.isEmpty(contactPair.getPersonal())) {
						senderName = contactPair.getPersonal();
					} else if (!TextUtils.isEmpty(contactPair.getAddress())) {
						senderName = contactPair.getAddress();
					}
				}

				phishingEmails.add(new MTDPhishingEmail(senderName,
						emailMessage.timeStamp, emailMessage.subject));
			}

			final MTDPhishingEmails mtdPhishingEmails = new MTDPhishingEmails();
			mtdPhishingEmails.setPhishingEmails(phishingEmails);

			final String json = new Gson().toJson(mtdPhishingEmails);
			// The provider is written only when the JSON text differs. The comparison is on exact
			// text, so a different message order also counts as a change.
			if (TextUtils.equals(key, json)) {
				return;
			}
			FileLogger.logDebug(TAG, "Sending phishing mails update to MaaS: " + "old=" + key + " new=" + json);

			ContentValues values = new ContentValues();
			values.put("secure_email_phishing_emails_key", json);
			context.getContentResolver().update(PHISHING_EMAILS_URI, values, null, null);
		} catch (Exception e) {
			// Any failure is logged and skips the sync. No exception reaches the caller.
			FileLogger.logError(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
