/*
 * Reads a WBXML ping response: the first tag must be 837, and child tags are then read until the
 * end marker 3. A status tag (839) stores its value, making the call return true for 2 and throw
 * FolderSyncRequiredException for 4 or 7. Tag 841 collects changed entries into changedFiles, tag
 * 840 throws HeartbeatIntervalException carrying its value, and any other tag is skipped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PingResponseReader extends WbxmlParser {

    /**
     * Filled by readPingResponse and never cleared here, so entries from repeated calls
     * accumulate.
     */
    public ArrayList<String> changedFiles = new ArrayList<>();

    public static final String TAG = "ob0";

    public int status = 0;

    public PingResponseReader(InputStream inputStream, ReaderOptions options) throws IOException {
        super(inputStream);
    }

    public ArrayList<String> getChangedFiles() {
        return changedFiles;
    }

    public int getStatus() {
        return status;
    }

    public boolean readPingResponse() throws IOException, FolderSyncRequiredException, HeartbeatIntervalException {
        if (nextTag(0) != 837) {
            throw new IOException();
        }
        boolean changesFound = false;
        while (nextTag(0) != 3) {
            if (this.tag == 839) {
                status = getValueInt();
                FileLogger.logInfo(TAG, "Ping completed, status = "+status);
                if (status == 2) {
                    changesFound = true;
                } else if (status == 7 || status == 4) {
                    throw new FolderSyncRequiredException();
                }
            } else if (this.tag == 841) {
                readChangedFiles(changedFiles);
            } else if (this.tag == 840) {
                throw new HeartbeatIntervalException(getValueInt());
            } else {
                skipTag();
            }
        }
        return changesFound;
    }

    public void readChangedFiles(ArrayList<String> arrayList) throws IOException {
        // Reads inside tag 841 until its end, adding the value of each 842 tag to the given list.
        while (nextTag(841) != 3) {
            if (this.tag == 842) {
                String changedFile = getValue();
                arrayList.add(changedFile);
                FileLogger.logDebug(TAG, "Changes found in: "+changedFile);
            } else {
                skipTag();
            }
        }
    }
}
