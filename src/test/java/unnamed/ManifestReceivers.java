/*
 * Reads the manifest from the source tree and creates each declared receiver whose class is on the
 * classpath. That one instance is registered with the application once per intent filter. Each
 * filter is built from its action names plus the scheme and host of its data elements. The
 * manifest path is relative, so register resolves it against the working directory.
 */
package unnamed;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plays the system's part for the receivers the manifest declares: Robolectric delivers broadcasts
 * only to registered receivers, so each declared receiver is registered with its intent filters.
 */
public class ManifestReceivers {
    /**
     * getAttributeNS needs this namespace URI to read android:name, android:scheme and
     * android:host.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    public static void register(Application app) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness, getAttributeNS would not find the android-prefixed
        // attributes.
        factory.setNamespaceAware(true);
        Element manifest = factory.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        NodeList receivers = manifest.getElementsByTagName("receiver");
        // getElementsByTagName searches all descendants, so receivers are found wherever they sit
        // under the manifest.
        for (int i = 0; i < receivers.getLength(); i++) {
            Element receiver = (Element) receivers.item(i);
            BroadcastReceiver instance;
            try {
                // A receiver whose class is missing is skipped; other reflection errors propagate
                // out of register.
                instance = (BroadcastReceiver) Class.forName(receiver.getAttributeNS(ANDROID, "name")).newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            }
            NodeList filters = receiver.getElementsByTagName("intent-filter");
            for (int j = 0; j < filters.getLength(); j++) {
                Element filterElement = (Element) filters.item(j);
                IntentFilter filter = new IntentFilter();
                NodeList actions = filterElement.getElementsByTagName("action");
                for (int k = 0; k < actions.getLength(); k++) {
                    filter.addAction(((Element) actions.item(k)).getAttributeNS(ANDROID, "name"));
                }
                NodeList data = filterElement.getElementsByTagName("data");
                for (int k = 0; k < data.getLength(); k++) {
                    Element d = (Element) data.item(k);
                    if (d.hasAttributeNS(ANDROID, "scheme")) {
                        filter.addDataScheme(d.getAttributeNS(ANDROID, "scheme"));
                    }
                    if (d.hasAttributeNS(ANDROID, "host")) {
                        // A host is added with no port; other data attributes are not read.
                        filter.addDataAuthority(d.getAttributeNS(ANDROID, "host"), null);
                    }
                }
                // The same instance is registered once per filter, so a receiver with two filters
                // is registered twice.
                app.registerReceiver(instance, filter);
            }
        }
    }
}
