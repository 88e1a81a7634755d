/*
 * Continuation for MainActivity.connectServer; its fields keep the suspended call's values and its
 * step label while it waits. On resume it stores the result, sets the sign bit of label and
 * re-enters connectServer with null, false and itself.
 */
package app.flip;

import com.v2ray.ang.ui.MainActivity;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ActivityJContinuation extends ContinuationImpl {
    public String address;
    public Mutex cache;
    public String countryCode;
    public boolean enabled;
    public String name;
    public int port;
    public int attempt;
    public Object result;
    public final MainActivity activity;
    public String protocol;
    public int label;

    public ActivityJContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.activity.connectServer(null, false, this);
    }
}
