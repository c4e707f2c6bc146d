/*
 * Stores email bodies per account as encrypted files and keeps each file's cipher config in
 * KeyManager under a content URI. Both the file name and the URI's last segment come from the hash
 * of the same body key, so a file and its config are always found from one key. Writes create a
 * fresh config, encrypt with it and then save it under the URI; reads look the config up by that
 * URI before decrypting. Source bodies follow the same path with a "src_" key, and the delete and
 * move methods update file and config together.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.Account2.EmailMessage2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class EmailBodyStore {
    public static final String TAG = "Db";

    /**
     * File.delete only succeeds on an empty directory, so when it fails each contained file is
     * deleted instead; the directory itself is not deleted a second time.
     */
    public static void deleteBodyDirectory(Context context, long accountId) {
        File dir = getBodyDirectory(context, accountId);

        if (dir.exists()) {
            FileLogger.logInfo(TAG, "delete email body directory");
            if (!dir.delete()) {
                FileLogger.logError(TAG, "Failed to delete dir: " + dir.getName());
                File[] files = dir.listFiles();
                for (File file : files) {
                    if (!file.delete()) {
                        FileLogger.logError(TAG, "Failed to delete file: " + file.getName());
                    }
                }
            }
        }
    }

    /**
     * Queries every message row whose mailboxKey equals mailboxId and removes the body files of
     * each, passing the first projected column as the message id.
     */
    public static void deleteMailboxBodies(Context context, long accountId,
                                           long mailboxId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    EmailMessage2.CONTENT_URI,
                    Account2.ID_PROJECTION,
                    "mailboxKey=?", new String[] {
                            Long.toString(mailboxId)
                    }, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    deleteBodyFiles(context, accountId, cursor.getLong(0));
                }
            }
        } finally {
            // Runs even if a deletion throws, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Removes a message's main and source body files and their stored cipher configs, each part
     * only when its saved-as-file flag is nonzero. Nothing happens if the account directory is
     * missing or no message has this id.
     */
    public static void deleteBodyFiles(Context context, long accountId,
                                       long messageId) {
        File dir = getBodyDirectory(context, accountId);

        if (dir.exists()) {
            EmailMessage2 message = EmailMessage2.getMessageById(context, messageId);
            if (message != null) {
                String serverId = getBodyKey(message);
                if (message.flagSavedAsFile != 0 && !TextUtils.isEmpty(serverId)) {
                    File toDelete = getBodyFile(context, accountId, serverId);
                    if (toDelete.exists()) {
                        FileLogger.logInfo(TAG, "delete email body file");
                        if (!toDelete.delete()) {
                            FileLogger.logError(TAG, "failed to delete email body file: " + toDelete.getName());
                        }
                    }
                    // The config is removed whether or not the file existed and whether or not the
                    // delete succeeded.
                    KeyManager.removeConfig(getBodyUri(context, accountId, serverId).toString(), KeyScope.EMAIL);

                }
                serverId = getSourceBodyKey(message);
                if (message.flagSourceSavedAsFile != 0 && !TextUtils.isEmpty(serverId)) {
                    File toDelete = getBodyFile(context, accountId, serverId);
                    if (toDelete.exists()) {
                        FileLogger.logInfo(TAG, "delete source email body file");
                        if (!toDelete.delete()) {
                            FileLogger.logError(TAG, "failed to delete source email body file: " + toDelete.getName());
                        }
                    }
                    KeyManager.removeConfig(getBodyUri(context, accountId, serverId).toString(), KeyScope.EMAIL);
                }
            }
        }
    }

    /**
     * The path is resolved with getDatabasePath, so account 7 maps to "7.email_body_db" in the
     * app's database folder, used as a directory for body files.
     */
    public static File getBodyDirectory(Context context, long accountId) {
        return context.getDatabasePath(String.valueOf(accountId) + ".email_body_db");
    }

    public static File getBodyFile(Context context, long accountId, String serverId) {
        String msg = "file for accountId=" + accountId + " serverId=" + serverId;
        FileLogger.logDebug(TAG, msg);
        File dir = getBodyDirectory(context, accountId);
        // The name is the decimal String.hashCode of the key: "abc" gives 96354, and a negative
        // hash gives a name starting with "-".
        String fileName = Integer.toString(serverId.hashCode());
        return new File(dir, fileName);
    }

    /**
     * Fallback order is serverId, messageId, clientId, then the numeric row id, so the key is never
     * empty.
     */
    public static String getBodyKey(EmailMessage2 message) {
        String key;
        if (!TextUtils.isEmpty(message.serverId))
            key = message.serverId;
        else if (!TextUtils.isEmpty(message.messageId))
            key = message.messageId;
        else if (!TextUtils.isEmpty(message.clientId))
            key = message.clientId;
        else
            key = String.valueOf(message.id);
        return key;
    }

    public static String getSourceBodyKey(EmailMessage2 message) {
        // The prefix gives source bodies a different hash, and so a different file and URI, from
        // the message's main body.
        String bodyKey = getBodyKey(message);
        return "src_" + bodyKey;
    }

    /**
     * Uses the same key hash as getBodyFile, so the config key matches the file name: account 7
     * and key "abc" append "/7/96354" to EmailMessage2.CONTENT_URI.
     */
    public static Uri getBodyUri(Context context, long accountId, String serverId) {
        return EmailMessage2.CONTENT_URI.buildUpon()
                .appendPath(Long.toString(accountId))
                .appendPath(Integer.toString(serverId.hashCode())).build();
    }

    public static String readBodyFromFile(Context context,
                                          EmailMessage2 message) throws FileNotFoundException {
        // The account comes from the message's accountKey, which must match the one used when the
        // body was saved.
        String serverId = getBodyKey(message);
        return readBodyFile(context, serverId, message.accountKey);
    }

    public static String readBodyFile(Context context, String serverId, long accountId) throws FileNotFoundException {
        File bodyFile = getBodyFile(context, accountId, serverId);
        FileLogger.logDebug(TAG, "file is " + bodyFile.getPath());
        Uri uri = getBodyUri(context, accountId, serverId);
        FileLogger.logDebug(TAG, "uri is " + uri.toString());
        // The config was stored under this URI when the body was written; it is fetched before the
        // file is opened.
        CipherConfig cConfig = AppContext.getInstance().getKeystoreHolder().getKeystoreDao()
                .getEncryptionInfo(KeyScope.EMAIL, uri.toString());
        // A missing body file throws FileNotFoundException here, before any decrypting stream is
        // created.
        FileInputStream fileStream = new FileInputStream(bodyFile);
        try {
            EncryptedInputStream inputStream = new EncryptedInputStream(fileStream, cConfig);
            return TextStreams.readString(inputStream);
        } finally {
            // Only the underlying file stream is closed; a failure while closing is logged and not
            // rethrown.
            try {
                fileStream.close();
            } catch (IOException e) {
                FileLogger.logError(TAG, e, "close email body file failed");
            }
        }
    }

    public static String readSourceBodyFromFile(Context context, EmailMessage2 message) throws FileNotFoundException {
        String serverId = getSourceBodyKey(message);
        return readBodyFile(context, serverId, message.accountKey);
    }

    /**
     * Returns 0 when the row lookup yields null or the column value is null; otherwise the text is
     * parsed, and non-numeric text throws NumberFormatException.
     */
    public static int getBodyFlag(Context context, long messageId) {
        String[] strings = CollectionUtils.queryRowById(context,
                EmailMessage2.CONTENT_URI, messageId, "flagSavedAsFile");

        int flag = 0;
        if (strings != null) {
            String value = strings[0];
            if (null == value) {
                return flag;
            } else {
                flag = Integer.parseInt(value);
            }
        }

        return flag;
    }

    /**
     * Renames a body file from oldKey to newKey and moves its cipher config to the new key's URI.
     * If the directory or the old file does not exist, only the config is moved; a failed rename
     * returns early and leaves the config under the old URI.
     */
    public static void moveBody(Context context, long accountId, String oldKey,
                                String newKey) {
        File dir = getBodyDirectory(context, accountId);
        File fromFile;
        File toFile;

        if (dir.exists()) {
            fromFile = getBodyFile(context, accountId, oldKey);
            toFile = getBodyFile(context, accountId, newKey);
            if (fromFile.exists()) {
                FileLogger.logInfo(TAG, "rename email body file source=" + fromFile.getPath() + " target=" + toFile.getPath());
                if (!fromFile.renameTo(toFile)) {
                    FileLogger.logError(TAG, "failed to rename email body file: " + fromFile.getPath());
                    return;
                }
            }
        }
        Uri oldUri = getBodyUri(context, accountId, oldKey);
        Uri newUri = getBodyUri(context, accountId, newKey);
        EncryptionInfoDao provider = AppContext.getInstance().getKeystoreHolder().getKeystoreDao();
        CipherConfig oldCConfig = provider.getEncryptionInfo(KeyScope.EMAIL, oldUri.toString());
        // The config is removed from the old URI before it is saved under the new one; with no
        // config stored for the old URI, nothing is saved.
        if (oldCConfig != null) {
            KeyManager.removeConfig(oldUri.toString(), KeyScope.EMAIL);
            KeyManager.saveConfig(newUri.toString(), KeyScope.EMAIL, oldCConfig);
        }
    }

    public static void saveBody(Context context, EmailMessage2 message) {
        String serverId = getBodyKey(message);
        String body = message.text;
        // Non-empty HTML takes precedence; otherwise the plain text is stored.
        if (!TextUtils.isEmpty(message.html)) {
            body = message.html;
        }
        writeBodyFile(context, serverId, message.accountKey, body);
    }

    public static void writeBodyFile(Context context, String serverId, long accountId, String body) {
        FileLogger.logDebug(TAG, "saving email body into a file");
        File dir = getBodyDirectory(context, accountId);
        FileLogger.logDebug(TAG, "dir is " + dir.getPath() + dir.getName());
        // The mkdirs result is not checked; if the directory cannot be made, opening the file
        // below throws an IOException, which is logged.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream stream = null;
        try {
            File newFile = getBodyFile(context, accountId, serverId);
            FileLogger.logDebug(TAG, "email file name is " + newFile.getPath());
            stream = new FileOutputStream(newFile);
            // Each write encrypts with a newly created config, which is saved under the body URI
            // only after the stream is flushed and closed; if writing throws, no config is saved.
            CipherConfig cConfig = KeyManager.createConfig();
            OutputStreamBase outputStream = new OutputStreamBase(stream, cConfig);
            TextStreams.writeString(body, outputStream);
            outputStream.flush();
            outputStream.close();
            Uri uri = getBodyUri(context, accountId, serverId);
            FileLogger.logDebug(TAG, "uri is " + uri.toString());
            KeyManager.saveConfig(uri.toString(), KeyScope.EMAIL,
                    cConfig);
        } catch (IOException e) {
            FileLogger.logError(TAG, e, "save email body into file failed");
        } finally {
            // Closes the file stream again after outputStream.close(), so it is also closed on the
            // path where writing threw before that call.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    FileLogger.logError(TAG, e, "close email body file failed");
                }
            }
        }
    }


    /**
     * Mirrors saveBody using the reply fields and the "src_" key, so the source body is kept in
     * its own file.
     */
    public static void saveSourceBody(Context context, EmailMessage2 message) {
        String k = getSourceBodyKey(message);
        String sourceBody = message.textReply;
        if (!TextUtils.isEmpty(message.htmlReply)) {
            sourceBody = message.htmlReply;
        }
        writeBodyFile(context, k, message.accountKey, sourceBody);
    }
}
