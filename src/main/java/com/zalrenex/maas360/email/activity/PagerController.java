package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import unnamed.Account2;
import unnamed.BackgroundExecutor;
import unnamed.FileLogger;

/**
 * The messages of a list in list order, for the message pager: which message stands at which page,
 * where the shown one is, and its neighbours (previous is newer, next is older). The order is read
 * when the controller is made and again whenever the messages change; the pane is told then.
 */
public class PagerController {
    public static final String TAG = "PagerController";

    /** The pane that shows the pager. */
    public interface PaneCallbacks {
        void onRefreshRequested();

        void onLayoutChanged();

        void onPagerChanged();
    }

    /** One page: a message with its account and conversation. */
    public static class Page {
        public final long messageId;
        public final long accountId;
        public final long conversationId;

        public Page(long messageId, long accountId, long conversationId) {
            this.messageId = messageId;
            this.accountId = accountId;
            this.conversationId = conversationId;
        }
    }

    public final Context context;
    public final ListContext listContext;
    public final PaneCallbacks callbacks;
    public List<Page> pages = new ArrayList<Page>();
    public long messageId;
    public int position = -1;
    public boolean released;
    private int reloadGeneration;
    public final BackgroundExecutor.Tracker loads = new BackgroundExecutor.Tracker();

    public final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reload();
        }
    };

    public PagerController(Context context, ListContext listContext, PaneCallbacks callbacks, long messageId) {
        this.context = context.getApplicationContext();
        this.listContext = listContext;
        this.callbacks = callbacks;
        this.messageId = messageId;
        // The first order is read at once, so the pager can open at the shown message
        pages = loadPages();
        position = getPositionOf(messageId);
        this.context.getContentResolver().registerContentObserver(Account2.EmailMessage2.NOTIFIER_URI, true,
                observer);
        // The pane sets its pager up once it is told of the order
        reload();
    }

    public final List<Page> loadPages() {
        List<Page> result = new ArrayList<Page>();
        String selection = Account2.EmailMessage2.buildBaseSelection(context, listContext.accountId,
                listContext.getMailboxId(), listContext.conversationId);
        Cursor c = context.getContentResolver().query(Account2.EmailMessage2.CONTENT_URI,
                new String[] {"_id", "accountKey", "conversationId"}, selection, null, "timeStamp DESC");
        if (c == null) {
            return result;
        }
        try {
            while (c.moveToNext()) {
                result.add(new Page(c.getLong(0), c.getLong(1), c.getLong(2)));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Reads the order again off the UI thread and tells the pane.
     */
    public final void reload() {
        if (released) {
            return;
        }
        final int generation = ++reloadGeneration;
        new BackgroundExecutor<Void, Void, List<Page>>(loads) {
            @Override
            public List<Page> doInBackground(Void... params) {
                return loadPages();
            }

            @Override
            public void onSuccess(List<Page> result) {
                if (released || generation != reloadGeneration) {
                    // Released, or a newer reload has started since this one
                    return;
                }
                boolean listed = position != -1;
                pages = result;
                position = getPositionOf(messageId);
                FileLogger.logDebug(TAG, "Pager order reloaded: " + pages.size() + " messages");
                if (listed && position == -1) {
                    // The shown message left the list: the pane moves on from it
                    callbacks.onRefreshRequested();
                    if (released) {
                        // It went back to the list, which released this pager
                        return;
                    }
                }
                callbacks.onPagerChanged();
                callbacks.onLayoutChanged();
            }
        }.executeParallel();
    }

    public ListContext getListContext() {
        return listContext;
    }

    public int getCount() {
        return pages.size();
    }

    public int getPosition() {
        return position < 0 ? 0 : position;
    }

    public int getPositionOf(long id) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).messageId == id) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentPosition(int position) {
        if (position >= 0 && position < pages.size()) {
            this.position = position;
            this.messageId = pages.get(position).messageId;
        }
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
        position = getPositionOf(messageId);
    }

    public MessageViewFragment getFragmentAt(int position) {
        Page page = pages.get(position);
        return MessageViewFragment.newInstance(page.messageId, page.conversationId);
    }

    public boolean hasPrevious() {
        return position > 0;
    }

    public boolean hasNext() {
        return position >= 0 && position < pages.size() - 1;
    }

    public long getPreviousAccountId() {
        return hasPrevious() ? pages.get(position - 1).accountId : -1L;
    }

    public long getPreviousMessageId() {
        return hasPrevious() ? pages.get(position - 1).messageId : -1L;
    }

    public long getNextAccountId() {
        return hasNext() ? pages.get(position + 1).accountId : -1L;
    }

    public long getNextMessageId() {
        return hasNext() ? pages.get(position + 1).messageId : -1L;
    }

    /**
     * Reads the order again, as after the shown conversation was left.
     */
    public void reset() {
        reload();
    }

    public void release() {
        released = true;
        loads.cancelAll();
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
