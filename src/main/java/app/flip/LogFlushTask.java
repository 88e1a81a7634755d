/*
 * A Runnable whose kind picks the job: 0 writes the in-memory log entries to preferences under the
 * key entries as one JSON array string, 1 only references a receiver class, and any other value
 * does nothing. LogStore schedules kind 0 on its executor after a new entry.
 */
package app.flip;

import android.content.SharedPreferences;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class LogFlushTask implements Runnable {
   public final int kind;

   public LogFlushTask(int kind) {
      this.kind = kind;
   }

   private final void noOp() {
   }

   @Override
   public final void run() {
      switch (this.kind) {
         // The write stays under the lock as well, so a clear can't come between snapshot and write.
         case 0: synchronized (LogStore.instance) {
            String json;
            // This takes the same monitor again; Java monitors are reentrant, so the inner block
            // doesn't block.
            synchronized (LogStore.instance) {
               // Clearing the flag before the snapshot means an entry added after this point
               // schedules a new flush instead of being left out.
               LogStore.saveScheduled = false;
               json = new JSONArray(LogStore.entries).toString();
            }

            Intrinsics.checkNotNullExpressionValue(json, "synchronized(...)");
            SharedPreferences prefs = LogStore.prefs;
            if (prefs != null) {
               SharedPreferences.Editor editor = prefs.edit();
               if (editor != null) {
                  SharedPreferences.Editor edited = editor.putString("entries", json);
                  if (edited != null) {
                     // apply writes in the background, unlike the commit used when crashing.
                     edited.apply();
                  }
               }
            }
            return;
         }
         case 1: {
            // Only touches the receiver class.
            Class<?> ignored = AlarmManagerSchedulerBroadcastReceiver.class;
            return;
         }
         default:
            return;
      }
   }
}
