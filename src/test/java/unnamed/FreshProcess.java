package unnamed;

import com.zalrenex.maas360.android.pim.StartRunner;
import com.zalrenex.maas360.email.Controller;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The tests share one JVM, where a device gives each start of the app a new process: before each test's app is
 * created, the app's process-wide state that an earlier test's app left is set back to a new process's.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        FileLogger.stopFileWriters();
        StartRunner.stopServices();
        MailApp.reset();
        StartRunner.resetProcess();
        Controller.instance = null;
        ContextSingleton.instance = null;
    }
}
