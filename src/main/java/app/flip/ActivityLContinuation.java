package app.flip;

import com.v2ray.ang.ui.MainActivity;

import g5.c_2;

/**
 * Continuation for prepareConnection. Setting the sign bit of label marks the call below as a
 * resume.
 */
public final class ActivityLContinuation extends c_2 {
    public Object result;
    public int label;
    public final MainActivity activity;

    public ActivityLContinuation(MainActivity mainActivity, c_2 completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object o(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return MainActivity.prepareConnection(this.activity, this);
    }
}
