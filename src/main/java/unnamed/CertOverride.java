/*
 * Stores per-host certificate overrides and loads them from a private app file into a map keyed by
 * host. The file holds an int count followed by that many externalized CertOverride records. Each
 * record is written as the trust flag, the host and the certificate in that order, and
 * readExternal must read them back in the same order.
 */
package unnamed;

import android.content.Context;

import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

public class CertOverride implements Externalizable {
    private static final long serialVersionUID = 2164470457159512252L;

    public static String fileName = "secureMailUserCertOverrides.config";

    public boolean trusted;
    public String host;
    public X509Certificate certificate;

    /**
     * Externalizable deserialization needs this public no-arg constructor and then fills the
     * fields through readExternal.
     */
    public CertOverride() {
    }

    public static Map<String, CertOverride> load(Context context) throws IOException, ClassNotFoundException {
        Map<String, CertOverride> certOverrideMap = new HashMap<String, CertOverride>();
        ObjectInputStream in = null;

        try {
            // A missing file is not an error, because FileNotFoundException is caught below and an
            // empty map is returned.
            FileInputStream is = context.openFileInput(fileName);
            try {
                in = new ObjectInputStream(is);
            } catch (IOException e) {
                // If the stream header cannot be read, in stays null and the finally block would
                // not close the file, so it is closed here before rethrowing.
                is.close();
                throw e;
            }
            int numOverrides = in.readInt();
            for (int i = 0; i < numOverrides; ++i) {
                CertOverride cert = (CertOverride)in.readObject();
                // A later record with the same host replaces the earlier one.
                certOverrideMap.put(cert.host, cert);
            }
        } catch (FileNotFoundException ex) {
            // Ignore
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return certOverrideMap;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        this.trusted = in.readBoolean();
        this.host = (String) in.readObject();
        this.certificate = (X509Certificate) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeBoolean(trusted);
        out.writeObject(host);
        out.writeObject(certificate);
    }
}
