/*
 * Creates a multiple-account public client application from a configuration file and, once it
 * exists, looks up the account with the given id and removes it. createApplication starts the
 * asynchronous creation with this object as the listener, and then onCreated or onError is
 * invoked. The file is deleted on both outcomes. Every step of the lookup and removal reports only
 * through FileLogger; nothing is returned to the caller.
 */
package unnamed;

import android.content.Context;

import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.MultipleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.exception.MsalException;

import java.io.File;

public class MsalAccountInitializer implements IPublicClientApplication.IMultipleAccountApplicationCreatedListener {
    public static final String TAG = "KU";
    public final Context context;
    public final File file;
    public final String accountId;

    public MsalAccountInitializer(Context context, File file, String accountId) {
        this.context = context;
        this.file = file;
        this.accountId = accountId;
    }

    public void createApplication() {
        PublicClientApplication.createMultipleAccountPublicClientApplication(context, file, this);
    }

    @Override
    public void onCreated(IMultipleAccountPublicClientApplication application) {
        FileLogger.logInfo(TAG, "PublicApplication created");
        MultipleAccountPublicClientApplication publicApp = (MultipleAccountPublicClientApplication) application;

        // The file is deleted before the account lookup begins, so calling createApplication again
        // with the same file would not find it.
        MsalUtils.deleteFile(file);

        // Remove the cached account, if any
        publicApp.getAccount(accountId, new IMultipleAccountPublicClientApplication.GetAccountCallback() {
            @Override
            public void onTaskCompleted(IAccount iAccount) {
                FileLogger.logDebug(TAG, "getAccount() onTaskCompleted");
                // A null account means none with this id was found, and in that case nothing is
                // removed.
                if(iAccount != null){
                    FileLogger.logInfo(TAG, "getAccount() onTaskCompleted account found, remove the fetched account");
                    // Removal is also asynchronous, and its result is only logged.
                    publicApp.removeAccount(iAccount, new IMultipleAccountPublicClientApplication.RemoveAccountCallback() {
                        @Override
                        public void onRemoved() {
                            FileLogger.logInfo(TAG, "Account removed");
                        }

                        @Override
                        public void onError(MsalException e) {
                            FileLogger.logError(TAG, e, "Error on account removal");
                        }
                    });
                }
            }

            @Override
            public void onError(MsalException exception) {
                FileLogger.logError(TAG, exception, "getAccount onError()");
            }
        });
    }

    @Override
    public void onError(MsalException exception) {
        // Deleting here as well means the file is not left behind after a failed creation.
        MsalUtils.deleteFile(file);
        FileLogger.logError(TAG, exception, "Unable to create PublicClientApplication");
    }
}
