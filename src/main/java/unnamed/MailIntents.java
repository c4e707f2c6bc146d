/*
 * Static helpers for building and reading mail intents and content URIs. Account, mailbox and
 * message ids travel as URI query parameters. The append methods write them onto a builder from
 * contentUriBuilder, and the get methods read them back, with -1 meaning absent on both sides.
 * Other helpers set the MAIN action, task flags and the app's own package on activity intents, and
 * send a package-restricted broadcast to delete a shortcut.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class MailIntents {
  /**
   * Returns a content-scheme builder with a fixed authority and the given path, ready for the
   * append methods.
   */
  public static Uri.Builder contentUriBuilder(String path) {
    Uri.Builder uriBuilder = new Uri.Builder();
    uriBuilder.scheme(ContentResolver.SCHEME_CONTENT);
    uriBuilder.authority("ui.email.maas360.zalrenex.com");
    uriBuilder.path(path);
    return uriBuilder;
  }

  public static Intent createMainIntent(Context context, Class<? extends Activity> cls) {
    Intent intent = new Intent(context, cls);
    applyMainFlags(context, intent);
    return intent;
  }

  /**
   * Works like createMainIntent but carries uri as the intent data, which is where the get methods
   * look for ids.
   */
  public static Intent createMainIntentForUri(Context context, Class<?> cls, Uri uri) {
    Intent intent = new Intent("android.intent.action.MAIN", uri);
    intent.setClass(context, cls);
    applyMainFlags(context, intent);
    return intent;
  }

  /**
   * Differs from createMainIntent only in leaving out FLAG_ACTIVITY_CLEAR_TOP.
   */
  public static Intent createNewTaskIntent(Context context, Class<? extends Activity> cls) {
    Intent intent = new Intent(context, cls);
    applyTaskFlags(context, intent);
    return intent;
  }

  public static long getAccountId(Intent intent) {
    return getLongParam(intent, "ACCOUNT_ID");
  }

  /**
   * A missing or empty parameter yields null, and so does an intent without data.
   */
  public static String getAccountUuid(Intent intent) {
    Uri data = intent.getData();
    if (data == null) {
      return null;
    }
    String queryParameter = data.getQueryParameter("ACCOUNT_UUID");
    return !TextUtils.isEmpty(queryParameter) ? queryParameter : null;
  }

  /**
   * Returns -1 when the intent has no data, when the parameter is missing or empty, or when it is
   * not a valid long. For example, ACCOUNT_ID=42 gives 42 and ACCOUNT_ID=abc gives -1.
   */
  public static long getLongParam(Intent intent, String name) {
    return intent.getData() != null ? parseLongParam(intent.getData(), name, -1) : -1;
  }

  public static long parseLongParam(Uri uri, String name, long defValue) {
    String queryParameter = uri.getQueryParameter(name);
    if (!TextUtils.isEmpty(queryParameter)) {
      try {
        // A NumberFormatException is swallowed, so defValue stays the result.
        defValue = Long.parseLong(queryParameter);
      } catch (NumberFormatException e) {
      }
    }
    return defValue;
  }

  public static long getMailboxId(Intent intent) {
    return getLongParam(intent, "MAILBOX_ID");
  }

  public static long getMessageId(Intent intent) {
    return getLongParam(intent, "MESSAGE_ID");
  }

  public static void applyMainFlags(Context context, Intent intent) {
    intent.setAction("android.intent.action.MAIN");
    // Together with NEW_TASK, CLEAR_TOP closes the activities above an already running instance
    // instead of stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Setting the package limits resolution to activities in this app.
    intent.setPackage(context.getPackageName());
  }

  public static void applyTaskFlags(Context context, Intent intent) {
    intent.setAction("android.intent.action.MAIN");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setPackage(context.getPackageName());
  }

  /**
   * The ids travel as extras here, not as URI parameters, and setPackage limits delivery to
   * receivers in this app.
   */
  public static void sendDeleteShortcut(Context context, long accountId, String accountUuid, long mailboxId, String shortcutName) {
    Intent intent = new Intent("com.zalrenex.maas360.email.ACTION_DELETE_SHORTCUT");
    intent.putExtra("EXTRA_ACCOUNT_ID", accountId);
    intent.putExtra("EXTRA_ACCOUNT_UUID", accountUuid);
    intent.putExtra("EXTRA_MAILBOX_ID", mailboxId);
    intent.putExtra("EXTRA_SHORTCUT_NAME", shortcutName);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }

  public static void appendAccountId(Uri.Builder builder, long accountId) {
    // -1 means no id, so no parameter is added and getAccountId later reads -1 again.
    if (accountId != -1) {
      builder.appendQueryParameter("ACCOUNT_ID", Long.toString(accountId));
    }
  }

  public static void appendAccountUuid(Uri.Builder builder, String accountUuid) {
    // Unlike the id appenders, which leave the parameter out, this rejects a null or empty uuid
    // with IllegalArgumentException.
    if (TextUtils.isEmpty(accountUuid)) {
      throw new IllegalArgumentException();
    }
    builder.appendQueryParameter("ACCOUNT_UUID", accountUuid);
  }

  public static void appendMailboxId(Uri.Builder builder, long mailboxId) {
    if (mailboxId != -1) {
      builder.appendQueryParameter("MAILBOX_ID", Long.toString(mailboxId));
    }
  }

  public static void appendMessageId(Uri.Builder builder, long messageId) {
    if (messageId != -1) {
      builder.appendQueryParameter("MESSAGE_ID", Long.toString(messageId));
    }
  }
}
