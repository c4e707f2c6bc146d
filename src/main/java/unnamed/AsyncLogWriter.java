/*
 * Writes log entries to a LogSink on a background thread, taking them from a bounded queue.
 * Producers call enqueue, which blocks while all 100 slots are full. run holds the lock for its
 * whole execution, so stopAndFlush clears running, posts a flush marker and then waits on the same
 * lock until the queue is drained and the sink is shut down. Marker entries with ids -1 and -2
 * travel through the queue as control signals. Filters are swapped under the object monitor and
 * applied in order to each message.
 */
package unnamed;

import android.os.Process;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AsyncLogWriter implements Runnable {

   public static final String tag;

   public List<LogFilter> filters;
   public final LogSink sink;
   public volatile boolean running;
   public final LinkedBlockingQueue<LogEntry> queue;
   public final ReentrantLock lock = new ReentrantLock();
   public static final LogEntry flushMarker;
   public static final LogEntry closeMarker;

   public AsyncLogWriter(String logDirectory) {
      queue = new LinkedBlockingQueue<>(100);
      sink = new LogSink(logDirectory);
      // Running from its creation, so a stop that comes before the thread runs is not undone
      running = true;
   }

   public void closeSink() {
      sink.closeFile();
   }

   public void requestClose() {
      try {
         queue.put(closeMarker);
      } catch (InterruptedException ex) {
         Log.e("WV", "Unexpected interruption", ex);
      }

   }

   public void enqueue(LogEntry logEntry) {
      // The interrupt flag is cleared first so queue.put does not throw at once for a caller that
      // is already interrupted. The flag is restored on both exit paths.
      boolean interrupted = Thread.currentThread().isInterrupted();
      if (interrupted) {
         Thread.interrupted();
      }

      // At log level 1000 the entry is dropped without being queued.
      if (FileLogger.getLogLevel() == 1000) {
         if (interrupted) {
            Thread.currentThread().interrupt();
         }
         return;
      }

      try {
         queue.put(logEntry);
      } catch (InterruptedException ex) {
         Log.e("WV", "Unexpected interruption", ex);
      }

      if (interrupted) {
         Thread.currentThread().interrupt();
      }

   }

   public synchronized void setFilters(List<LogFilter> filters) {
      this.filters = filters;
   }

   public void stop() {
      running = false;
   }

   public void stopAndFlush() {
      running = false;

      try {
         queue.put(flushMarker);
      } catch (InterruptedException ex) {
         Log.e("WV", "Unexpected interruption", ex);
      }

      // Locking and unlocking blocks while run holds the lock, so this returns only after run has
      // drained the queue and shut the sink down.
      lock.lock();
      lock.unlock();
   }

   @Override
   public void run() {
      // This lock is held until the end of run so that stopAndFlush can wait on it.
      lock.lock();
      Process.setThreadPriority(10);

      LogEntry logEntry = null;
      // running is volatile, so a stop from another thread is seen here. The loop still blocks in
      // take until some entry arrives, which is why stopAndFlush posts a marker.
      while (running) {
         try {
            logEntry = queue.take();
            // Marker entries are control signals and are never written
            if (logEntry.getId() == closeMarker.getId()) {
               closeSink();
               continue;
            } else if (logEntry.getId() == flushMarker.getId()) {
               continue;
            }
         } catch (InterruptedException ex) {
            Log.e("WV", "Unexpected interruption", ex);
            // A null entry skips the write, and the loop then rechecks running.
            logEntry = null;
         }

         if (logEntry != null) {
            synchronized (this) {
               if (filters != null && logEntry.getMessage() != null) {

                  LogFilter logFilter;
                  // The update step runs after next, so each filter's output feeds the next
                  // filter. With filters A then B, the message becomes B(A(m)).
                  for (Iterator<LogFilter> it = filters.iterator(); it.hasNext(); logEntry.setMessage(logFilter.apply(logEntry.getMessage()))) {
                     logFilter = it.next();
                  }
               }
            }

            sink.write(logEntry);
         }
      }

      // Entries left after the stop are written without filters. poll does not block, so the drain
      // ends at the first empty poll.
      while (true) {

         logEntry = queue.poll();
         if (logEntry == null) {
            break;
         }

         if (logEntry.getId() == closeMarker.getId()) {
            closeSink();
         } else if (logEntry.getId() != flushMarker.getId()) {
            sink.write(logEntry);
         }
      }

      sink.shutdown();
      lock.unlock();
   }

   static {
      tag = "WV";
      // Markers are matched by id, so any entry carrying id -1 or -2 counts as a marker.
      closeMarker = new LogEntry(-1L, "LOG_CLOSE_MARKER");
      flushMarker = new LogEntry(-2L, "LOG_FLUSH_MARKER");
   }
}
