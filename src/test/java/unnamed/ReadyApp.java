package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The application for tests of the parts that run once the app is ready (providers, receivers,
 * screens): it takes the steps of the PIM initialization that make the app ready, with a database
 * key in the start-up data, without the agent's activation.
 */
public class ReadyApp extends AppContext {

    @Override
    public void onCreate() {
        super.onCreate();
        startPimInitializer();
    }

    @Override
    public void startPimInitializer() {
        Map<String, String> startUpData = new HashMap<String, String>();
        startUpData.put("APP_DB_KEY", "test-db-key");
        EncryptedDatabaseHelper.setStartUpData(startUpData);
        handleDatabaseReady();
        startBackgroundServices();
        handleInitComplete();
    }

    @Override
    public void wipeAccounts() {
        throw new UnsupportedOperationException("no wipe in tests");
    }

    @Override
    public void clearLocalState() {
        throw new UnsupportedOperationException("no wipe in tests");
    }
}
