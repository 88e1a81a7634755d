/*
 * Keeps the state of MainActivity.delay between suspensions; invokeSuspend stores the resumed
 * value, sets the top bit of label and calls delay again with this same object.
 */
package app.flip;

import com.v2ray.ang.ui.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainActivityDelayContinuation extends ContinuationImpl {
   public long elapsedMillis;
   public Object result;
   public int label;
   public final MainActivity activity;

   public MainActivityDelayContinuation(MainActivity activity, ContinuationImpl continuation) {
      super(continuation);
      this.activity = activity;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return MainActivity.delay(this.activity, this);
   }
}
