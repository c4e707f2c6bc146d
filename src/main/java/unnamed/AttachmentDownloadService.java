package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The background attachment download service. The conversation upgrade (UpgradeToConversationService)
 * stops and restarts it by its name around the rebuild; it offers no binding.
 */
public class AttachmentDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
