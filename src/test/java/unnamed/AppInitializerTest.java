/*
 * Runs the startup initializer on a worker thread after the startup content provider has already
 * run at process start. It then checks that the lifecycle component it reports is the process-wide
 * owner itself.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleInitializer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.InitializationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The PIM initialization's background step runs the manifest's startup components: those that the
 * process start made already are taken as they are, not made again off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReadyApp.class)
public class AppInitializerTest {

    @Test
    public void theBackgroundStepTakesTheComponentsTheProcessStartMade() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Clears the static singleton so initialize builds its instance in this test instead of
        // reusing one.
        AppInitializer.sInstance = null;
        Robolectric.setupContentProvider(InitializationProvider.class);
        // A one-slot array carries any Throwable out of the thread, because an exception there
        // would not otherwise fail the test.
        final Throwable[] failure = new Throwable[1];
        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInitializer.initialize(app);
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        background.start();
        // join waits for the thread to end and makes its write to failure visible before the
        // assertion reads it.
        background.join();
        assertNull(failure[0]);
        assertSame(ProcessLifecycleOwner.get(), AppInitializer.getInstance(app).get(ProcessLifecycleInitializer.class));
    }
}
