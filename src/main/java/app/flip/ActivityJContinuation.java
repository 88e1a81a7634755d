package app.flip;

import com.v2ray.ang.ui.MainActivity;

import H5.a_2;
import g5.c_2;

/**
 * Fields keep connectServer's locals across suspensions. A resume re-enters it with null and false
 * as the arguments.
 */
public final class ActivityJContinuation extends c_2 {
    public String address;
    public a_2 cache;
    public String countryCode;
    public boolean enabled;
    public String name;
    public int port;
    public int attempt;
    public Object result;
    public final MainActivity activity;
    public String protocol;
    public int label;

    public ActivityJContinuation(MainActivity mainActivity, c_2 completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.activity.connectServer(null, false, this);
    }
}
