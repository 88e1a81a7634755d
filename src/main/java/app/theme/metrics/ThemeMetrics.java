/*
 * Reads one boolean attribute, three color attributes and the display density from the given
 * context's theme and resources once, at construction, and keeps them as final fields.
 */
package app.theme.metrics;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

import android.content.Context;
import android.content.res.Resources;

/**
 * Snapshot of a theme flag, three theme integers and the display density,
 * read once from a context.
 */
public final class ThemeMetrics {

    /**
     * Math.round turns 5.1000000000000005 into 5, so this constant is 5.
     */
    public static final int ROUNDED_FIVE = (int) Math.round(5.1000000000000005);

    public final boolean enabled;
    public final int primaryValue;
    public final int secondaryValue;
    public final int tertiaryValue;
    public final float density;

    public ThemeMetrics(Context context) {
        // An attribute the theme does not define gives false for the boolean and 0 for each color,
        // so construction does not fail on a missing attribute.
        boolean toggle = MaterialAttributes.resolveBoolean(context, 2130969053, false);
        int primary = MaterialColors.getColor(context, 2130969052, 0);
        int secondary = MaterialColors.getColor(context, 2130969051, 0);
        int tertiary = MaterialColors.getColor(context, 2130968892, 0);
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        this.enabled = toggle;
        this.primaryValue = primary;
        this.secondaryValue = secondary;
        this.tertiaryValue = tertiary;
        this.density = density;
    }
}
