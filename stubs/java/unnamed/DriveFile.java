/*
 * Stands in for the Drive client library's file model (see DriveService): a file resource as the Drive server
 * describes it in JSON.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DriveFile {
    public final JSONObject json;

    public DriveFile(JSONObject json) {
        this.json = json;
    }

    public String getName() {
        return json.optString("name", null);
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    public String getMimeType() {
        return json.optString("mimeType", null);
    }

    public String getDownloadUrl() {
        return json.optString("downloadUrl", null);
    }

    /**
     * Export links by mime type, or null when the file has none.
     */
    public Map<String, String> getExportLinks() {
        JSONObject links = json.optJSONObject("exportLinks");
        if (links == null) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (Iterator<String> keys = links.keys(); keys.hasNext(); ) {
            String key = keys.next();
            result.put(key, links.optString(key));
        }
        return result;
    }
}
