package com.zalrenex.maas360.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import unnamed.Account2;
import unnamed.AttachmentUtils;
import unnamed.EmailAccount;
import unnamed.FileLogger;
import unnamed.Mailbox2;

/**
 * The screens' and services' way to change mail data: accounts and message state go to the email
 * provider, which keeps what the server has to learn for the next sync.
 */
public class Controller {
    public static final String TAG = "Controller";

    public static Controller instance;

    public final Context context;

    public Controller(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Controller getInstance(Context context) {
        if (instance == null) {
            instance = new Controller(context);
        }
        return instance;
    }

    /**
     * Deletes the account with its mailboxes, messages, host auths, policy and attachment files,
     * and removes its system account. Returns false when there was no such account or the delete
     * failed.
     */
    public boolean deleteAccount(long accountId, Context context) {
        try {
            EmailAccount account = EmailAccount.getAccountById(context, accountId);
            if (account == null) {
                FileLogger.logWarning(TAG, "deleteAccount: no account " + accountId);
                return false;
            }
            AttachmentUtils.deleteAttachmentFiles(context, accountId);
            int deleted = context.getContentResolver().delete(
                    ContentUris.withAppendedId(EmailAccount.ACCOUNT_URI, accountId), null, null);
            if (account.emailAddress != null && !account.hasDelegateParent()) {
                AccountManager.get(context).removeAccountExplicitly(
                        new Account(account.emailAddress, "com.zalrenex.maas360.exchange"));
            }
            return deleted > 0;
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "deleteAccount failed for " + accountId);
            return false;
        }
    }

    public void setMessageRead(long messageId, boolean isRead) {
        ContentValues cv = new ContentValues();
        cv.put("flagRead", isRead ? 1 : 0);
        Account2.updateById(context, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
    }

    public void setMessageFavorite(long messageId, boolean isFavorite) {
        ContentValues cv = new ContentValues();
        cv.put("flagFavorite", isFavorite ? 1 : 0);
        Account2.updateById(context, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
    }

    /**
     * A message outside the trash moves to the account's trash; one in the trash, or of an
     * account without a trash folder, is deleted.
     */
    public void deleteMessage(long messageId) {
        Account2.EmailMessage2 message = Account2.EmailMessage2.getMessageById(context, messageId);
        if (message == null) {
            return;
        }
        long trashId = Mailbox2.findMailboxIdOfType(context, message.accountKey, 6);
        if (trashId == -1 || message.mailboxKey == trashId) {
            Account2.delete(context, Account2.EmailMessage2.CONTENT_URI, messageId);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", trashId);
            Account2.updateById(context, Account2.EmailMessage2.CONTENT_URI, messageId, cv);
        }
    }

    public void deleteMessages(long[] messageIds) {
        for (long messageId : messageIds) {
            deleteMessage(messageId);
        }
    }
}
