/*
 * Keeps recent log lines in a static list guarded by the monitor of its single instance, and
 * persists them to preferences. Each addEntry schedules at most one pending flush, 1.5 seconds
 * later on a one-thread scheduled executor, so a burst of entries costs a single write;
 * LogFlushTask clears saveScheduled when it runs.
 */
package app.flip;

import app.subscription.DaemonThreadFactory;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class LogStore {
   public static SharedPreferences prefs;
   public static boolean saveScheduled;
   public static final LogStore instance = new LogStore();
   // The names other callers use: the same instance, whose monitor guards entries.
   public static final LogStore INSTANCE = instance;
   public static final Object lock = instance;
   public static final ArrayList entries = new ArrayList<>();
   public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(1));

   /**
    * Holds the instance monitor, so it can't run between a flush's snapshot and its write; the
    * stored key is removed with a synchronous commit.
    */
   public final synchronized void clear() {
      entries.clear();
      SharedPreferences prefs = LogStore.prefs;
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            SharedPreferences.Editor edited = editor.remove("entries");
            if (edited != null) {
               edited.commit();
            }
         }
      }
   }

   // The short form the Kotlin callers use (they import this class as AppLog).
   public static void log(String level, String message) {
      instance.addEntry(level, message);
   }

   public final synchronized void addEntry(String level, String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
      // Each line is the local time as HH:mm:ss, the level and the first 220 characters of the
      // message, separated by two spaces.
      entries.add(time + "  " + level + "  " + kotlin.text.StringsKt.take(message, 220));
      // Keep at most 250 entries, dropping the oldest.
      while (entries.size() > 250) {
         entries.remove(0);
      }

      if (!saveScheduled) {
         saveScheduled = true;
         executor.schedule(new LogFlushTask(0), 1500L, TimeUnit.MILLISECONDS);
      }
   }
}
