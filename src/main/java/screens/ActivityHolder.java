package screens;

import android.app.Activity;

/**
 * A screen that a dialog button may close: DialogAction's default kind finishes this activity.
 */
public final class ActivityHolder {
    public final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
