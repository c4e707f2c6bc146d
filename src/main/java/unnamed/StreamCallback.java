package unnamed;

import java.io.InputStream;

/**
 * Callback that receives an opened stream or is told of a failure.
 */
public interface StreamCallback {

    /**
     * Receives the opened stream with its ProtectionInfo and file name; onFailure is called instead
     * when opening fails.
     */
    void onStreamReady(InputStream inputStream, ProtectionInfo streamInfo, String fileName);

    void onFailure();
}
