/*
 * Continuation for MainActivity.testServers; the server list, index, count, enabled flag and mutex
 * hold values kept across suspensions. Resuming stores the result, sets the sign bit of label and
 * re-enters testServers with false and itself.
 */
package app.flip;

import com.v2ray.ang.ui.MainActivity;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.List;

public final class ActivityMContinuation extends ContinuationImpl {
    public int count;
    public boolean enabled;
    public int index;
    public Object result;
    public final MainActivity activity;
    public int label;
    public List servers;
    public Mutex state;

    public ActivityMContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.activity.testServers(false, this);
    }
}
