package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.TextView;

@SuppressLint("InlinedApi")
public final class PhoneFormatting {

    /**
     * Starts a background task that may attach a phone number formatting watcher to the text view.
     *
     * @param view the text view to format
     */
    public static final void applyPhoneFormatting(final Context context, final TextView view) {
        // Uses the thread pool executor so this task runs in parallel with other AsyncTasks
        // instead of waiting in the serial queue.
        new PhoneFormatTask(ChannelUtils.getChannelName(context), view)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    }

    /**
     * Attaches the watcher produced in the background to the text view, unless cancelled.
     */
    public static class PhoneFormatTask 
            extends AsyncTask<Void, Void, PhoneNumberFormattingTextWatcher> {

        public final TextView view;

        public PhoneFormatTask(String channelName, TextView view) {
            this.view = view;
        }

        @Override
        public PhoneNumberFormattingTextWatcher doInBackground(Void... params) {
            return null;
        }

        @Override
        public void onPostExecute(PhoneNumberFormattingTextWatcher watcher) {
            // Runs on the main thread. Nothing is attached if the task was cancelled or produced
            // no watcher.
            if (watcher != null && !isCancelled()) {
                view.addTextChangedListener(watcher);
            }
        }
    }
}
