/*
 * Robolectric tests for view and state pieces used with Material widgets, on a context themed with
 * AppTheme. The first test builds an EndIconLayout from a TintTypedArray and sends a finger lift
 * through GestureListener. The second round-trips an ExtendableSavedState through a Parcel, checks
 * ThemeMetrics and AttrIds, and checks the messages and fields of two fragment exceptions.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.TintTypedArray;
import androidx.customview.view.AbsSavedState;
import androidx.fragment.app.Fragment;

import app.attrs.AttrIds;
import app.fragment.error.FragmentContainerException;
import app.fragment.error.FragmentStateException;
import app.savedstate.ExtendableSavedState;
import app.theme.metrics.ThemeMetrics;
import app.ui.endicon.EndIconLayout;
import app.ui.endicon.GestureListener;

import com.google.android.material.textfield.TextInputLayout;
import com.v2ray.ang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialPiecesTest {
    /**
     * Material widgets such as TextInputLayout need a theme with their attributes, hence the
     * wrapper around the application context.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void startIconStripShowsItsIconAndPrefix() {
        // The strip reads the text field's attributes at the indexes its Material version gives them (60 to 71).
        int[] attrs = new int[72];
        attrs[60] = R.attr.prefixText;
        attrs[67] = R.attr.startIconDrawable;
        TintTypedArray array = TintTypedArray.obtainStyledAttributes(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.prefixText, "USD").addAttribute(R.attr.startIconDrawable, "@android:drawable/ic_menu_search").build(), attrs);
        EndIconLayout strip = new EndIconLayout(new TextInputLayout(context), array);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, strip.endIconView.getVisibility());
        assertTrue(strip.endIconView.getDrawable() != null);
        // The prefix set as USD comes out in the view field named suffixTextView.
        assertEquals("USD", strip.suffixTextView.getText().toString());
        assertEquals(View.VISIBLE, strip.suffixTextView.getVisibility());
        // A pinch on the overlay goes to the detector, and a lifted finger still clicks.
        boolean[] clicked = {false};
        View overlay = new FrameLayout(context);
        overlay.setOnClickListener(v -> clicked[0] = true);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (5, 5) is handed to the listener built with 1 and a scale detector; the
        // overlay's click listener must run.
        new GestureListener(1, new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()))
                .onTouch(overlay, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(clicked[0]);
    }

    @Test
    public void savedStateThemeAndFragmentErrorsKeepTheirValues() {
        ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
        Bundle bundle = new Bundle();
        bundle.putInt("expanded", 1);
        state.states.put("sheet", bundle);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; otherwise createFromParcel would start
        // after the written data.
        parcel.setDataPosition(0);
        ExtendableSavedState restored = ExtendableSavedState.CREATOR.createFromParcel(parcel);
        // The nested Bundle survives the round trip under its key, with expanded still 1.
        assertEquals(1, ((Bundle) restored.states.get("sheet")).getInt("expanded"));
        assertEquals(context.getResources().getDisplayMetrics().density, new ThemeMetrics(context).density, 0f);
        assertEquals(5, ThemeMetrics.ROUNDED_FIVE);
        // The theme resolves the attribute list to a typed array of one entry.
        assertEquals(1, context.obtainStyledAttributes(AttrIds.attributeIds).length());
        Fragment fragment = new Fragment();
        FrameLayout container = new FrameLayout(context);
        // The third argument selects the message: 1 gives the not-a-FragmentContainerView text, 0
        // the fragment-tag text.
        FragmentContainerException wrong = new FragmentContainerException(fragment, container, 1);
        assertTrue(wrong.getMessage().endsWith("which is not a FragmentContainerView"));
        assertSame(container, wrong.container);
        assertTrue(new FragmentContainerException(fragment, container, 0).getMessage().startsWith("Attempting to use <fragment> tag"));
        assertSame(fragment, new FragmentStateException(fragment, "retain").fragment);
    }
}
