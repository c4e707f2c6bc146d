package unnamed;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The attachment downloads asked of the sync service and not finished yet.
 */
public class AttachmentDownloader {

    private static final Set<Long> queued = new LinkedHashSet<Long>();

    public static synchronized void add(long attachmentId) {
        queued.add(attachmentId);
    }

    public static synchronized void remove(long attachmentId) {
        queued.remove(attachmentId);
    }

    public static synchronized boolean isQueued(long attachmentId) {
        return queued.contains(attachmentId);
    }

    /**
     * The number of downloads waiting: a new one waits behind them.
     */
    public static synchronized int getLoadSaveOption() {
        return queued.size();
    }
}
