/*
 * Continuation for the static MainActivity.prepareConnection: resuming stores the delivered value
 * in result, sets the sign bit of label, and calls prepareConnection again with the same activity
 * and this object.
 */
package app.flip;

import com.v2ray.ang.ui.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ActivityLContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MainActivity activity;

    public ActivityLContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.prepareConnection(this.activity, this);
    }
}
