/*
 * Starts file logging at INFO into a temporary folder and logs one INFO, one DEBUG and one ERROR
 * entry. It then waits for the writer thread to take its lock, flushes, and reads the file back.
 * Each expected line starts with the level letter and ends with the tag and the message, and
 * LogTag.of(this) yields the test class's simple name as the tag.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileLoggerTest {

    /**
     * JUnit deletes the folder after each test, so every run starts with a new log path.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Each call writes one line to the app's log file with its level and tag; lower levels are dropped. */
    @Test
    public void theLogFileHoldsALineForEachCallWithItsTag() throws Exception {
        File log = new File(folder.getRoot(), "logs/MaaS360SDK.log");
        // The test does not create the logs subdirectory, so the file read below exists only if
        // the logger makes it.
        FileLogger.startFileLogging(Log.INFO, log.getPath(), null, null, null, null, null, null, null);
        FileLogger.logInfo(LogTag.of(this), "Start: Initializing PIM services");
        // DEBUG is below the INFO threshold, so this text must not appear anywhere in the file.
        FileLogger.logDebug(LogTag.of(this), "dropped below INFO");
        FileLogger.logError("Email", new IllegalStateException("boom"), "Email wipe failed");
        // The writer thread holds its lock while it runs; a flush waits on that lock.
        while (!FileLogger.logWriter.lock.isLocked()) {
            Thread.sleep(10);
        }
        FileLogger.flushFileWriters();

        List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.get(0), lines.get(0).startsWith("I | "));
        assertTrue(lines.get(0), lines.get(0).endsWith(" | FileLoggerTest | Start: Initializing PIM services"));
        assertTrue(lines.get(1), lines.get(1).startsWith("E | "));
        assertTrue(lines.get(1), lines.get(1).endsWith(" | Email | Email wipe failed"));
        assertTrue(lines.stream().noneMatch(l -> l.contains("dropped")));
    }
}
