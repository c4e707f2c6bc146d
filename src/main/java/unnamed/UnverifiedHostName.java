package unnamed;

import android.content.Context;

import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

/**
 * A user's decision on server host names that did not match their certificate, as the legacy
 * override file (PimDataMigrator.hostnameOverrideFileName) keeps it: the comma-separated names and
 * whether they were accepted.
 */
public class UnverifiedHostName implements Externalizable {
    private static final long serialVersionUID = 1L;

    public boolean accepted;
    public String hostNames;

    public UnverifiedHostName() {
    }

    /**
     * The file holds an int count followed by that many entries. A missing file yields an empty
     * map. Entries are keyed by their host names.
     */
    public static Map<String, UnverifiedHostName> loadAll(Context context) throws IOException, ClassNotFoundException {
        Map<String, UnverifiedHostName> hosts = new HashMap<String, UnverifiedHostName>();
        ObjectInputStream in = null;
        try {
            FileInputStream is = context.openFileInput(PimDataMigrator.hostnameOverrideFileName);
            in = new ObjectInputStream(is);
            int count = in.readInt();
            for (int i = 0; i < count; ++i) {
                UnverifiedHostName host = (UnverifiedHostName) in.readObject();
                hosts.put(host.hostNames, host);
            }
        } catch (FileNotFoundException ex) {
            // no legacy overrides
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return hosts;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.accepted = in.readBoolean();
        this.hostNames = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeBoolean(accepted);
        out.writeObject(hostNames);
    }
}
