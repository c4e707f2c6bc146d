package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * A contact account: its name and type, and the data set within the type (null for none). It is
 * stored as name, type and data set joined by \u0001, and a list of accounts joined by \u0002.
 */
public class PolicyKey {
    public final String name;
    public final String type;
    public final String dataSet;

    public PolicyKey(String name, String type, String dataSet) {
        this.name = name;
        this.type = type;
        this.dataSet = dataSet;
    }

    public String toStorageString() {
        return name + "\u0001" + type + "\u0001" + (dataSet == null ? "" : dataSet);
    }

    /**
     * Reads back what toStorageString wrote; anything without the three parts is rejected.
     */
    public static PolicyKey fromString(String stored) {
        String[] parts = stored.split("\u0001", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("Invalid account string: " + stored);
        }
        return new PolicyKey(parts[0], parts[1], TextUtils.isEmpty(parts[2]) ? null : parts[2]);
    }

    public static String listToString(List<PolicyKey> accounts) {
        StringBuilder sb = new StringBuilder();
        for (PolicyKey account : accounts) {
            if (sb.length() > 0) {
                sb.append('\u0002');
            }
            sb.append(account.toStorageString());
        }
        return sb.toString();
    }
}
