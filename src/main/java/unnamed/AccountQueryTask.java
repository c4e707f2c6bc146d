package unnamed;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Loads the default account off the main thread; the result, or null when there is no account,
 * goes to onPostExecute.
 */
public class AccountQueryTask extends AsyncTask<Void, Void, EmailAccount> {

    public final Context context;

    public AccountQueryTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public EmailAccount doInBackground(Void... params) {
        return EmailAccount.getDefaultAccount(context);
    }
}
