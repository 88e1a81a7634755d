/*
 * Records an uncaught exception in the shared log, saves the whole log to preferences
 * synchronously, then passes the exception on to the handler it wraps. The snapshot of entries is
 * taken under the LogStore monitor, so it can't interleave with addEntry or clear.
 */
package app.flip;

import android.content.SharedPreferences;

import org.json.JSONArray;

public final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
   /**
    * The handler this one chains to, which may be null; it runs only after the log has been
    * written.
    */
   public final Thread.UncaughtExceptionHandler defaultHandler;

   public CrashLogHandler(Thread.UncaughtExceptionHandler defaultHandler) {
      this.defaultHandler = defaultHandler;
   }

   @Override
   public final void uncaughtException(Thread thread, Throwable throwable) {
      Thread.UncaughtExceptionHandler handler = this.defaultHandler;
      LogStore store = LogStore.instance;
      store.addEntry("ERROR", "Uncaught ".concat(throwable.getClass().getSimpleName()));
      SharedPreferences prefs = LogStore.prefs;
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            JSONArray array;
            synchronized (store) {
               // Copying to a list inside the lock gives the JSON a fixed snapshot even if another
               // thread logs at the same moment.
               array = new JSONArray(kotlin.collections.CollectionsKt.toList(LogStore.entries));
            }

            SharedPreferences.Editor edited = editor.putString("entries", array.toString());
            if (edited != null) {
               // Commit synchronously, the process is about to die.
               edited.commit();
            }
         }
      }

      if (handler != null) {
         handler.uncaughtException(thread, throwable);
      }
   }
}
