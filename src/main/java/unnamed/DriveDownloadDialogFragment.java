/*
 * Downloads a Google Drive file linked from a message, stores it encrypted as a local attachment
 * and opens it in an in-app viewer, using one dialog fragment whose behaviour is chosen by an
 * integer step kept in its arguments. OpenDriveFileTask first fetches the link without
 * credentials. If that yields nothing, it falls back to an authenticated download with a stored
 * AppAuth state, or starts sign-in when no state is stored; generateAuthTokens then exchanges the
 * resulting tokens and hands over to AuthDriveFileTask. A running task sits in a static field, so
 * a dialog recreated for a new activity reattaches to it instead of starting a second download.
 * Progress dialogs share one fragment tag, so every success or failure path dismisses them by that
 * tag before showing an error dialog or launching the viewer.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrenex.maas360.emailcommon.service.GoogleDriveSignInReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import net.openid.appauth.AuthState;

/**
 * Dialog fragment that draws one of five steps. The static helpers build the argument bundle, show
 * the fragment and route task results to the next dialog or to the viewer.
 */
public class DriveDownloadDialogFragment extends DialogFragment {
  public static final String TAG = "YE";

  /**
   * Shared by the default, auth-progress and auth-download steps, so
   * dismissProgressDialogIfShowing can find whichever of them is showing with a single lookup.
   */
  private static final String PROGRESS_DIALOG_TAG = "PROGRESS_DIALOG_TAG";
  /**
   * Error alerts use a separate tag, so dismissing progress by tag never closes an error message.
   */
  private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";

  private static final String FILE_ID_ARG_URL = "ARG_URL";
  private static final String FILE_ID_ARG_MESSAGE_ID = "ARG_MESSAGE_ID";
  private static final String FILE_ID_ARG_ACCOUNT_ID = "ARG_ACCOUNT_ID";

  /**
   * Bundle key holding one of the step constants below; onCreateDialog switches on it.
   */
  private static final String FILE_DOWNLOAD_ARG_STEP = "ARG_STEP";

  private static final String AUTH_DOWNLOAD_ARG_AUTH_STATE = "ARG_AUTH_STATE";

  /**
   * A bundle with no step reads as 0 through getInt, which is this default file-download step.
   */
  private static final int DEFAULT_STEP = 0;
  private static final int AUTH_PROGRESS_STEP = 1;
  private static final int AUTH_DOWNLOAD_STEP = 2;
  private static final int DOWNLOAD_ERROR_STEP = 3;
  private static final int BROWSER_MISSING_STEP = 4;

  /**
   * These static fields outlive fragment and activity recreation. Null means no task is running;
   * each task clears its own field in onPostExecute before acting on its result.
   */
  public static OpenDriveFileTask fileDownloadTask;
  public static AuthDriveFileTask authDownloadTask;

  public static void setFileDownloadTask(OpenDriveFileTask task) {
    fileDownloadTask = task;
  }

  public static void setAuthDownloadTask(AuthDriveFileTask task) {
    authDownloadTask = task;
  }

  public static String getLogTag() {
    return TAG;
  }

  /**
   * Entry point for an unauthenticated download. Clearing the task first makes onCreateDialog
   * start a fresh OpenDriveFileTask rather than reattach to an earlier one.
   */
  public static void openFileDownload(
      final BaseActivity2 activity, final String url, final long messageId, final long accountId) {
    if (activity == null || TextUtils.isEmpty(url)) {
      FileLogger.logWarning(
          TAG, "Google Drive open download called with null activity or url");
      return;
    }
    fileDownloadTask = null;
    startFileDownload(activity, url, messageId, accountId);
  }

  /**
   * Shows the auth-progress spinner while the AppAuth response is exchanged for tokens. On success
   * the spinner is replaced by the auth-download dialog. On error, onDownloadFailed dismisses the
   * spinner and shows the failure alert.
   */
  public static void generateAuthTokens(
      final BaseActivity2 activity,
      final String url,
      final long accountId,
      net.openid.appauth.AuthorizationResponse authConfig) {
    if (activity == null || TextUtils.isEmpty(url)) {
      FileLogger.logWarning(
          TAG, "Google Drive generate auth tokens called with null activity or url");
      return;
    }
    showProgressDialog(activity);
    GoogleDriveAuth driveAuth = new GoogleDriveAuth();
    driveAuth.generateTokens(
        activity.getApplicationContext(),
        authConfig,
        new GoogleDriveAuth.TokenCallback() {
          @Override
          public void onSuccess(AuthState authState) {
            dismissProgressDialog(activity);
            startAuthDownload(activity, url, authState, accountId);
          }

          @Override
          public void onError(Exception ex) {
            onDownloadFailed(activity);
          }
        });
  }

  /**
   * Both callers, the token callback and OpenDriveFileTask's fallback, pass an AuthState that
   * startAuthProgressDownload then serializes.
   */
  public static void startAuthDownload(
      final BaseActivity2 activity,
      final String url,
      final AuthState authState,
      final long accountId) {

    if (activity == null || TextUtils.isEmpty(url)) {
      FileLogger.logWarning(TAG, "Google Drive auth download called with null activity or url");
      return;
    }

    // Note: This is updated automatically in AuthDriveFileTask on completion
    authDownloadTask = null;

    // authState must not be null here, because startAuthProgressDownload dereferences it to
    // serialize it.
    startAuthProgressDownload(activity, url, authState, accountId);
  }

  /**
   * Skips activities that are finishing, so no dialog is added to a screen that is going away; the
   * fragment manager recreates the fragment from the same arguments later.
   */
  public static void showDialog(BaseActivity2 activity, Bundle args, String tag) {
    if (activity == null || activity.isFinishing()) {
      return;
    }
    DriveDownloadDialogFragment dialogFragment = new DriveDownloadDialogFragment();
    dialogFragment.setArguments(args);
    dialogFragment.show(activity.getSupportFragmentManager(), tag);
  }

  /**
   * Packs everything OpenDriveFileTask needs into the arguments, so a recreated dialog can rebuild
   * the task when the static field is empty.
   */
  public static void startFileDownload(
      BaseActivity2 activity, String url, long messageId, long accountId) {
    Bundle args = new Bundle();
    args.putInt(FILE_DOWNLOAD_ARG_STEP, DEFAULT_STEP);
    args.putString(FILE_ID_ARG_URL, url);
    args.putLong(FILE_ID_ARG_MESSAGE_ID, messageId);
    args.putLong(FILE_ID_ARG_ACCOUNT_ID, accountId);

    showDialog(activity, args, PROGRESS_DIALOG_TAG);
  }

  public static void showBrowserMissingDialog(BaseActivity2 activity) {
    FileLogger.logWarning(
        TAG, "Google Drive download failed as compatible browser missing for sign-in");

    // Progress is dismissed before the null check; the dismiss helper returns early on a null
    // activity itself.
    dismissProgressDialogIfShowing(activity);

    if (activity == null) {
      return;
    }

    Bundle args = new Bundle();
    args.putInt(FILE_DOWNLOAD_ARG_STEP, BROWSER_MISSING_STEP);
    showDialog(activity, args, ERROR_DIALOG_TAG);
  }

  public static void showProgressDialog(BaseActivity2 activity) {
    Bundle args = new Bundle();
    args.putInt(FILE_DOWNLOAD_ARG_STEP, AUTH_PROGRESS_STEP);
    showDialog(activity, args, PROGRESS_DIALOG_TAG);
  }

  public static void dismissProgressDialog(BaseActivity2 activity) {
    dismissProgressDialogIfShowing(activity);
  }

  /**
   * The AuthState travels as a JSON string because the arguments bundle must survive recreation;
   * onCreateDialog deserializes it. No message id is stored for this step.
   */
  public static void startAuthProgressDownload(
      BaseActivity2 activity, String url, AuthState authState, long accountId) {
    Bundle args = new Bundle();
    args.putInt(FILE_DOWNLOAD_ARG_STEP, AUTH_DOWNLOAD_STEP);
    args.putString(FILE_ID_ARG_URL, url);
    args.putLong(FILE_ID_ARG_ACCOUNT_ID, accountId);
    args.putString(AUTH_DOWNLOAD_ARG_AUTH_STATE, authState.jsonSerializeString());

    showDialog(activity, args, PROGRESS_DIALOG_TAG);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // getActivity is null once the fragment is detached, and the fragment then gets no dialog.
    final BaseActivity2 activity = (BaseActivity2) getActivity();
    if (activity == null) {
      return null;
    }

    int step = getArguments().getInt(FILE_DOWNLOAD_ARG_STEP);

    FileLogger.logDebug(TAG, "Google Drive onCreateDialog for step: " + step);

    switch (step) {
      case DEFAULT_STEP:
        {
          // A null field means no download is in flight, so one starts; otherwise the running task
          // is pointed at this activity so its result reaches a live screen.
          if (fileDownloadTask == null) {
            long messageId = getArguments().getLong(FILE_ID_ARG_MESSAGE_ID);
            long accountId = getArguments().getLong(FILE_ID_ARG_ACCOUNT_ID);
            String url = getArguments().getString(FILE_ID_ARG_URL);
            fileDownloadTask = new OpenDriveFileTask(activity.getApplicationContext(), activity, url, messageId, accountId);
            // execute uses AsyncTask's default serial executor, while the auth task below runs on
            // the thread pool.
            fileDownloadTask.execute(new Void[0]);
          } else {
            fileDownloadTask.setActivity(activity);
          }

          ProgressDialog dialog = new ProgressDialog(activity);
          dialog.setIndeterminate(true);
          dialog.setMessage(activity.getString(R.string.downloading_google_drive_file));
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);

          // The fragment flag is set too, because DialogFragment applies its own cancelable flag
          // to the dialog and would override the dialog's setting.
          setCancelable(false);

          return dialog;
        }
      // Only a spinner shown during token exchange; no task starts, and generateAuthTokens
      // dismisses it through the shared progress tag.
      case AUTH_PROGRESS_STEP:
        {
          ProgressDialog dialog = new ProgressDialog(activity);
          dialog.setIndeterminate(true);
          dialog.setMessage(activity.getString(R.string.downloading_google_drive_file));
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);

          setCancelable(false);

          return dialog;
        }
      case AUTH_DOWNLOAD_STEP:
        {
          // Same reattach rule as the default step, using authDownloadTask.
          if (authDownloadTask == null) {
            long accountId = getArguments().getLong(FILE_ID_ARG_ACCOUNT_ID);
            String url = getArguments().getString(FILE_ID_ARG_URL);
            AuthState authState = null;
            String authStateString = getArguments().getString(AUTH_DOWNLOAD_ARG_AUTH_STATE);
            // An empty string or invalid JSON leaves authState null; the task then returns null at
            // once and the failure alert appears.
            if (!TextUtils.isEmpty(authStateString)) {
              try {
                authState = AuthState.jsonDeserialize(authStateString);
              } catch (JSONException ex) {
                FileLogger.logError(TAG, ex, "Exception in deserializing AuthState");
              }
            }

            authDownloadTask =
                new AuthDriveFileTask(activity.getApplicationContext(), activity, url, authState, accountId);
            // Runs on the thread pool, so it does not queue behind tasks on the serial executor.
            authDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
          } else {
            authDownloadTask.setActivity(activity);
          }

          ProgressDialog dialog = new ProgressDialog(activity);
          dialog.setIndeterminate(true);
          dialog.setMessage(activity.getString(R.string.downloading_google_drive_file));
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);

          setCancelable(false);

          return dialog;
        }
      // Shown when sign-in reports cancellation; the OK button has no listener and only closes the
      // alert.
      case BROWSER_MISSING_STEP:
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage(R.string.google_drive_auth_browser_required_error);
          builder.setPositiveButton(R.string.ok, null);
          return builder.create();
        }
      case DOWNLOAD_ERROR_STEP:
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage(R.string.google_drive_file_download_failed);
          builder.setPositiveButton(R.string.ok, null);
          return builder.create();
        }
    }

    // Any step value not handled above yields no dialog.
    return null;
  }

  /**
   * Download failures and auth failures share one route to the same error alert.
   */
  public static void onDownloadFailed(BaseActivity2 activity) {
    showDownloadErrorDialog(activity);
  }

  public static void showDownloadErrorDialog(BaseActivity2 activity) {
    FileLogger.logWarning(TAG, "Google Drive download failed");

    dismissProgressDialogIfShowing(activity);

    if (activity == null) {
      return;
    }

    Bundle args = new Bundle();
    args.putInt(FILE_DOWNLOAD_ARG_STEP, DOWNLOAD_ERROR_STEP);
    showDialog(activity, args, ERROR_DIALOG_TAG);
  }

  public static void onAuthFailed(BaseActivity2 activity) {
    showDownloadErrorDialog(activity);
  }

  public static void onBrowserMissingForSignIn(BaseActivity2 activity) {
    showBrowserMissingDialog(activity);
  }

  public static void onDownloadSucceeded(BaseActivity2 activity,
      Account2.CalendarAttachment attachment, long accountId) {
    openDownloadedFile(activity, attachment, accountId);
  }

  /**
   * Looks up whichever progress dialog currently holds the shared tag. Any exception from
   * dismissing it is swallowed, so callers still go on to show their alert or start the viewer.
   */
  public static void dismissProgressDialogIfShowing(BaseActivity2 activity) {
    if (activity == null) {
      return;
    }
    FragmentManager fragmentManager = activity.getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }

    Fragment progressDialog = fragmentManager.findFragmentByTag(PROGRESS_DIALOG_TAG);
    if (progressDialog != null) {
      try {
        ((DialogFragment) progressDialog).dismiss();
      } catch (Exception ex) {
        // Ignored
      }
    }
  }

  /**
   * Success path: the progress dialog is closed first, then the viewer is started on the original
   * activity.
   */
  public static void openDownloadedFile(BaseActivity2 activity,
      Account2.CalendarAttachment attachment, long accountId) {
    FileLogger.logWarning(TAG, "Google Drive download success");

    dismissProgressDialogIfShowing(activity);

    if (activity == null) {
      return;
    }

    Intent intent = createViewerIntent(activity.getApplicationContext(), attachment, accountId);
    activity.startActivity(intent);
  }

  /**
   * Builds an intent limited to this app's package that carries the encrypted file's URI and MIME
   * type. It also carries the cipher configuration, looked up under the EMAIL scope with the same
   * URI string the download tasks used to save it.
   */
  public static Intent createViewerIntent(
      Context context, Account2.CalendarAttachment attachment, long accountId) {
    Intent viewIntent =
        new Intent("com.zalrenex.maas360.android.email.MaaS360DocumentViewerDelegator.VIEW_ACTION");

    viewIntent.setPackage(context.getPackageName());
    viewIntent.setDataAndType(
        Uri.parse(attachment.contentUri),
        attachment.mimeType);

    // Provide cipher details as the file stored is encrypted
    Uri contentUri = Uri.parse(attachment.contentUri);
    EncryptionInfoDao cipherManager = AppContext.getInstance().getKeystoreHolder().getKeystoreDao();
    CipherConfig cipherConfig = cipherManager.getEncryptionInfo(KeyScope.EMAIL,
        attachment.contentUri.toString());
    viewIntent.putExtra("id", attachment.id);
    viewIntent.putExtra("fileName", attachment.fileName);
    viewIntent.putExtra("ENCRYPTION_INFO", cipherConfig);
    viewIntent.putExtra("decryptedContentUri", contentUri);
    // Without sync options for the account, the copy-paste and share restriction extras are left
    // out entirely.
    SyncOptions syncOptions = SyncOptions.forAccount(context, accountId);
    if (syncOptions != null) {
      viewIntent.putExtra("copyPasteRestricted", syncOptions.disableCopyPaste);
      viewIntent.putExtra("shareRestricted", syncOptions.restrictAttachmentSharing);
    }
    viewIntent.putExtra("showSaveButton", true);
    viewIntent.putExtra("rmsExportRestricted", false);
    // Printing counts as restricted only when the registry exists and reports printing disabled;
    // with no registry, print is unrestricted but the share button is hidden.
    viewIntent.putExtra("printIsRestricted",
        AgentRegistry.getInstance() != null && !AgentRegistry.getInstance().isPrintEnabled());
    viewIntent.putExtra("PRINT_RESTRICTED_EXTERNALLY", false);
    viewIntent.putExtra("showShareFileButton", AgentRegistry.getInstance() != null ? AgentRegistry
        .getInstance().isShareFileAllowed() : false);
    return viewIntent;
  }

  /**
   * Unauthenticated download of the link; on failure it decides between the authenticated fallback
   * and sign-in.
   */
  public static class OpenDriveFileTask extends
      AsyncTask<Void, Void, Account2.CalendarAttachment> {
    public Context context;
    public BaseActivity2 activity;
    public String url;
    public long messageId;
    public long accountId;
    /**
     * Written on the background thread in downloadFile and read on the main thread in
     * onPostExecute; it is set only when the download fails.
     */
    private AuthState fallbackAuthState;

    public OpenDriveFileTask(
        Context context, BaseActivity2 activity, String url, long messageId, long accountId) {
      super();
      this.context = context;
      this.activity = activity;
      this.url = url;
      this.messageId = messageId;
      this.accountId = accountId;
    }

    @Override
    public Account2.CalendarAttachment doInBackground(Void... arg0) {
      return downloadFile();
    }

    /**
     * Succeeds only when the response is HTTP 200, has a content type, and has a filename in
     * Content-Disposition. For example, a 200 with a content type but no filename parameter is
     * treated as a failure and triggers the fallback.
     */
    public final Account2.CalendarAttachment downloadFile() {
      AuthState authState = null;
      Account2.CalendarAttachment attachment = null;
      HttpURLConnection conn = null;

      try {
        String downloadUrl = DriveUtils.buildDownloadUrl(url);

        FileLogger.logInfo(
            getLogTag(), "Trying Google Drive open openDownload with download URL: ", downloadUrl);

        conn = (HttpURLConnection) SslContexts.openConnection(new URL(downloadUrl), null);

        int status = conn.getResponseCode();

        String contentType = conn.getContentType();

        String disposition = conn.getHeaderField("Content-Disposition");
        String fileName = HeaderParams.getParameter(disposition, "filename");

        FileLogger.logDebug(getLogTag(), "Google Drive file name: ", fileName);
        FileLogger.logInfo(getLogTag(), "Google Drive file mime type: ", contentType);

        if (status == HttpURLConnection.HTTP_OK
            && !TextUtils.isEmpty(contentType)
            && !TextUtils.isEmpty(fileName)) {
          FileLogger.logInfo(getLogTag(), "Google Drive open downloaded successful with status code " +
              status);

          attachment = new Account2.CalendarAttachment();
          attachment.fileName = fileName;
          // The MIME type comes from the filename's extension, not from the response's
          // Content-Type header.
          attachment.mimeType = MimeTypes.mimeTypeOf(fileName);
          attachment.messageKey = -1L;
          attachment.flags = 3;
          // The row is saved before the URI is built, because the attachment URI depends on the id
          // assigned by save.
          attachment.save(context);
          FileLogger
              .logInfo(getLogTag(), "Saved Google Drive file, mime type: ", attachment.mimeType);

          Uri fileUri =
              AttachmentUtils.getAttachmentUri(-1L, attachment.id);
          attachment.contentUri = fileUri.toString();

          // A new cipher configuration is made for each file; the try-with-resources closes the
          // encrypting stream, then the file stream, then the network stream.
          CipherConfig cipherConfig = KeyManager.createConfig();
          try (InputStream inputStream = conn.getInputStream();
              OutputStream fileStream = context.getContentResolver()
                  .openOutputStream(fileUri);
              OutputStream outputStream = new OutputStreamBase(fileStream, cipherConfig)) {
            // The size recorded is the byte count IoUtils.copy returns.
            attachment.size = IoUtils.copy(inputStream, outputStream);

            outputStream.flush();
          }

          // Stored under the exact URI string kept in contentUri, which is what createViewerIntent
          // looks it up by.
          KeyManager.saveConfig(fileUri.toString(), KeyScope.EMAIL, cipherConfig);

          // A second update writes the URI, size and protectedFile value, which are known only
          // after the content has been written.
          ContentValues cv = new ContentValues();
          cv.put("contentUri", attachment.contentUri);
          cv.put("size", attachment.size);
          cv.put("protectedFile",
              AttachmentUtils
                  .queueDownload(null, null, -1L, attachment.id));
          attachment.update(context, cv);

          FileLogger.logInfo(getLogTag(), "Google Drive file saved, size: " + attachment.size);
        } else {
          FileLogger.logInfo(
              getLogTag(), "Google Drive open downloaded failed with status code: " + status);
          attachment = null;
        }
      } catch (ActivityNotFoundException e) {
        FileLogger.logWarning(
            getLogTag(),
            "No application found to open Google Drive file"
        );
        Toast.makeText(context, context.getString(R.string.no_application),
            Toast.LENGTH_LONG).show();
      } catch (IOException ex) {
        FileLogger.logError(getLogTag(), ex, "Google Drive open downloaded failed with exception");
        attachment = null;
      } catch (Exception ex) {
        FileLogger.logError(getLogTag(), ex, "Google Drive open downloaded failed with exception");
        attachment = null;
      } finally {
        // The connection is released on every outcome, including after exceptions.
        if (conn != null) {
          conn.disconnect();
        }
      }

      // Look up the stored auth state for the fallback; onPostExecute starts the authenticated
      // download, or sign in when no stored auth state exists
      if (attachment == null) {
        // A missing account or unparsable JSON leaves authState null, which makes onPostExecute
        // start sign-in.
        ExternalAccountStore.Account account =
            ExternalAccountStore.findAccount(context, ExternalAccountStore.Provider.GOOGLE);
        if (account != null) {
          try {
            authState = AuthState.jsonDeserialize(account.authState);
          } catch (JSONException ex) {
            FileLogger.logError(getLogTag(), ex, "Exception in deserializing authState");
          }
        }

        fallbackAuthState = authState;
      }

      return attachment;
    }

    @Override
    public void onPostExecute(Account2.CalendarAttachment result) {
      // Clearing the field first means any dialog created afterwards starts a new task instead of
      // reattaching to this finished one.
      setFileDownloadTask(null);

      // A null result closes the progress dialog and then starts the fallback, the auth download
      // or sign-in, which report their own errors.
      if (result != null) {
        onDownloadSucceeded(activity, result, accountId);
      } else {
        dismissProgressDialog(activity);
        if (fallbackAuthState != null) {
          startAuthDownload(activity, url, fallbackAuthState, accountId);
        } else {
          startSignIn();
        }
      }
    }

    /**
     * Called from onCreateDialog when the fragment is recreated, so results are delivered to the
     * current activity.
     */
    public void setActivity(BaseActivity2 activity) {
      this.activity = activity;
    }

    /**
     * Registers a broadcast to GoogleDriveSignInReceiver carrying the message id, account id and
     * URL for after authorization. Request code 1 with FLAG_UPDATE_CURRENT reuses any matching
     * pending intent and replaces its extras.
     */
    public final void startSignIn() {
      FileLogger.logInfo(
          getLogTag(), "Starting Google Drive sign-in process");

      Intent intent = new Intent(context, GoogleDriveSignInReceiver.class);
      intent.putExtra("MESSAGE_ID", messageId);
      intent.putExtra("ACCOUNT_ID", accountId);
      intent.putExtra("URL", url);

      final PendingIntent pi =
          PendingIntents.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      DriveUtils.authorize(
          activity,
          pi,
          new GoogleDriveAuth.SignInCallback() {
            // Cancellation is reported as a missing browser, not as a download failure.
            @Override
            public void onCancelled() {
              onBrowserMissingForSignIn(activity);
            }

            @Override
            public void onError(Exception ex) {
              onDownloadFailed(activity);
            }
          });
    }
  }

  /**
   * Authenticated download; fileId actually holds the link passed to startAuthDownload, and the
   * file id and resource key are extracted from it.
   */
  public static class AuthDriveFileTask
      extends AsyncTask<Void, Void, Account2.CalendarAttachment> {
    public Context context;
    public BaseActivity2 activity;
    public String fileId;
    public AuthState authState;
    public long accountId;

    public AuthDriveFileTask(
        Context context,
        BaseActivity2 activity,
        String fileId,
        AuthState authState,
        long accountId) {
      super();
      this.context = context;
      this.activity = activity;
      this.fileId = fileId;
      this.authState = authState;
      this.accountId = accountId;
    }

    @Override
    public Account2.CalendarAttachment doInBackground(Void... params) {
      return downloadWithAuth();
    }

    /**
     * Returns null with no network call when authState is null. Any exception thrown later also
     * yields null, which onPostExecute turns into the failure alert.
     */
    public final Account2.CalendarAttachment downloadWithAuth() {
      Account2.CalendarAttachment attachment = null;

      if (authState == null) {
        FileLogger.logError(getLogTag(), "Google Drive auth download failed as authState is null");
        return null;
      }

      try {
        String id = DriveUtils.extractFileId(fileId);
        String resourceKey = DriveUtils.extractResourceKey(fileId);

        FileLogger.logInfo(getLogTag(), "Trying Google Drive auth download with fileId: ",
            id, " resourceKey: " + resourceKey);

        ExternalAccountStore.Account account =
            ExternalAccountStore.findGoogleAccount(context);

        // With no stored Google account, the signed-in user's email is fetched with the current
        // access token and saved together with the serialized auth state.
        if (account == null) {
          FileLogger.logInfo(getLogTag(), "Getting Google Drive signed-in account email");

          CredentialHolder credential = new CredentialHolder();
          credential.setToken(authState.getAccessToken());

          AbstractAccountService accountService =
              new UserInfoClient.UserInfoRequestBuilder(
                  new HttpConnectionFactory(),
                  new DefaultJsonFactory(),
                  credential)
                  .getService();

          String email = accountService.getUser().getProfile().getAccount().getEmail();

          FileLogger.logInfo(
              getLogTag(), "Inserting Google Drive account in ExternalAccount table, email: ", email);
          account = new ExternalAccountStore.Account(
              email, ExternalAccountStore.Provider.GOOGLE, authState.jsonSerializeString());
          ExternalAccountStore.saveAccount(context, account);
        }

        // A null access token makes this equals call throw, and the catch below turns that into a
        // failed download.
        String oldToken = authState.getAccessToken();
        DriveService service = new DriveServiceFactory().create(context, authState);

        // Persist the auth state if it changed while creating the service
        if (!oldToken.equals(authState.getAccessToken())) {
          FileLogger.logInfo(
              getLogTag(),
              "Updating Google Drive account in ExternalAccount table, email: ",
              account.email);
          ExternalAccountStore.updateAccount(
              context, account.key, account.email, authState.jsonSerializeString());
        }

        DriveFile driveFile;

        // Fetches the file's metadata; the resource key header is added only as DriveUtils decides
        // for this id and key.
        DriveService.FilesApi.RequestBuilder request = service.files().get(id);
        DriveUtils.addResourceKeyHeader(id, resourceKey, request);
        driveFile = request.execute();

        FileLogger.logDebug(getLogTag(), "Google Drive file name: ", driveFile.getName());
        FileLogger.logInfo(getLogTag(), "Google Drive file mime type: ", driveFile.getMimeType());

        attachment = new Account2.CalendarAttachment();
        // Name and MIME type come from the export helpers, so they may differ from the raw Drive
        // name and type.
        attachment.fileName = DriveUtils.getExportFileName(driveFile);
        attachment.mimeType = DriveUtils.getExportMimeType(driveFile);
        attachment.messageKey = -1L;
        attachment.flags = 3;
        attachment.save(context);
        FileLogger.logDebug(getLogTag(), "Saved Google Drive file, name: ", attachment.fileName);
        FileLogger.logInfo(getLogTag(), "Saved Google Drive file, mime type: ", attachment.mimeType);

        Uri fileUri =
            AttachmentUtils.getAttachmentUri(-1L, attachment.id);
        attachment.contentUri = fileUri.toString();

        FileLogger.logInfo(getLogTag(), "Downloading Google Drive file content");

        // This value is used as the media request URL below.
        String downloadUrl = DriveUtils.getDownloadMimeType(driveFile);

        CipherConfig cipherConfig = KeyManager.createConfig();
        // Streams the media response through the same per-file encryption as the unauthenticated
        // path.
        try (InputStream inputStream =
                service.media()
                    .get(new DriveUrl(downloadUrl))
                    .execute()
                    .getContent();
            OutputStream fileStream =
                context.getContentResolver().openOutputStream(fileUri);
            OutputStream outputStream = new OutputStreamBase(fileStream, cipherConfig)) {
          attachment.size = IoUtils.copy(inputStream, outputStream);

          outputStream.flush();
        }

        // Saved under the URI string, matching the key createViewerIntent uses.
        KeyManager.saveConfig(fileUri.toString(), KeyScope.EMAIL, cipherConfig);

        ContentValues cv = new ContentValues();
        cv.put("contentUri", attachment.contentUri);
        cv.put("size", attachment.size);
        cv.put("protectedFile",
            AttachmentUtils.queueDownload(null, null, -1L, attachment.id));
        attachment.update(context, cv);

        FileLogger.logInfo(getLogTag(), "Google Drive file saved, size: " + attachment.size);
      } catch (Exception ex) {
        FileLogger.logError(getLogTag(), ex, "Google Drive auth downloaded failed with exception");
        attachment = null;
      }

      return attachment;
    }

    @Override
    public void onPostExecute(Account2.CalendarAttachment result) {
      // Unlike OpenDriveFileTask, a null result here goes straight to the error alert, with no
      // further fallback.
      setAuthDownloadTask(null);
      if (result != null) {
        onDownloadSucceeded(activity, result, accountId);
      } else {
        onDownloadFailed(activity);
      }
    }

    /**
     * Lets a recreated auth-download dialog redirect the result to the live activity.
     */
    public void setActivity(BaseActivity2 activity) {
      this.activity = activity;
    }
  }
}
