/*
 * Carries MainActivity.load across suspensions: the fields keep its locals, such as the mutex, the
 * profile, server and config references, the server list and its counters. invokeSuspend stores
 * the resumed value, sets the top bit of label and re-enters load with this object.
 */
package app.flip;

import com.v2ray.ang.ui.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class MainActivityLoadContinuation extends ContinuationImpl {
   public kotlinx.coroutines.sync.Mutex progressState;
   public kotlin.jvm.internal.Ref.ObjectRef profile;
   public kotlin.jvm.internal.Ref.ObjectRef server;
   public List servers;
   public kotlin.jvm.internal.Ref.ObjectRef config;
   public int total;
   public int count;
   public int retries;
   public int step;
   public int index;
   public int attempts;
   public Object result;
   public int label;
   public final MainActivity activity;

   public MainActivityLoadContinuation(MainActivity activity, ContinuationImpl continuation) {
      super(continuation);
      this.activity = activity;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.activity.load(this);
   }
}
