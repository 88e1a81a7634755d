package app.flip;

import com.v2ray.ang.ui.MainActivity;

import H5.a_2;
import g5.c_2;

import java.util.List;

/**
 * Fields keep testServers' locals across suspensions. A resume re-enters it with false as the
 * argument.
 */
public final class ActivityMContinuation extends c_2 {
    public int count;
    public boolean enabled;
    public int index;
    public Object result;
    public final MainActivity activity;
    public int label;
    public List servers;
    public a_2 state;

    public ActivityMContinuation(MainActivity mainActivity, c_2 completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.activity.testServers(false, this);
    }
}
