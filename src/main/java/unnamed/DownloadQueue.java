package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Fetches attachment content into the attachment's file, encrypted under a key of its own (kept
 * in the key store under the file URI), one request after another in the background.
 */
public class DownloadQueue {
    public static final String TAG = "DownloadQueue";

    public static DownloadQueue instance;

    public static synchronized DownloadQueue getInstance() {
        if (instance == null) {
            instance = new DownloadQueue();
        }
        return instance;
    }

    /**
     * Queues the request's download; a request without a URL has its content written already.
     *
     * @return whether the attachment's file is, or is going to be, stored encrypted
     */
    public boolean enqueue(final Context context, final DownloadRequest request) {
        if (request.url != null) {
            BackgroundExecutor.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    download(context, request);
                }
            });
            return true;
        }
        return AppContext.getInstance().getKeystoreHolder().getKeystoreDao()
                .getEncryptionInfo(KeyScope.EMAIL, request.attachmentUri.toString()) != null;
    }

    public synchronized void download(Context context, DownloadRequest request) {
        CipherConfig config = KeyManager.createConfig();
        try (InputStream in = new URL(request.url).openStream();
                OutputStream out = new OutputStreamBase(
                        context.getContentResolver().openOutputStream(request.attachmentUri), config)) {
            IoUtils.copy(in, out);
            KeyManager.saveConfig(request.attachmentUri.toString(), KeyScope.EMAIL, config);
        } catch (Exception e) {
            FileLogger.logError(TAG, e, "Download of " + request.fileName + " failed");
        }
    }
}
