/*
 * Keeps MainActivity.resume's state between suspensions; on resumption it saves the result, sets
 * label's top bit and calls resume again with itself.
 */
package app.flip;

import com.v2ray.ang.ui.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MainActivityResumeContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final MainActivity activity;

   public MainActivityResumeContinuation(MainActivity activity, ContinuationImpl continuation) {
      super(continuation);
      this.activity = activity;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.activity.resume(this);
   }
}
