/*
 * Continuation for MainActivity.performSync: on resume it stores the delivered value in result,
 * sets the sign bit of label, and re-enters performSync with itself.
 */
package app.flip;

import com.v2ray.ang.ui.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ActivityEContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivity activity;

    public ActivityEContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.activity.performSync(this);
    }
}
