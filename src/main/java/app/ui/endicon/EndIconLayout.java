/*
 * Builds a horizontal strip for a TextInputLayout that holds a checkable icon button followed by a
 * suffix text view. The constructor reads styled attributes into the tint, mode, icon size, scale
 * type and suffix fields, then adds both children. The strip is shown only while the icon or the
 * suffix is visible, and each visibility update asks the text input layout to lay out again. The
 * suffix's padding follows the icon's visibility and the edit text's compound paddings, and
 * getTotalWidth sums the icon, its margin and the paddings.
 */
package app.ui.endicon;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import androidx.appcompat.widget.TintTypedArray;

import standin.material.TextFieldIcons;

public final class EndIconLayout extends LinearLayout {
    public boolean endIconSuppressed;
    public final TextInputLayout textInputLayout;
    public final CheckableImageButton endIconView;
    public final AppCompatTextView suffixTextView;
    public View.OnLongClickListener longClickListener;
    public ColorStateList tintList;
    public PorterDuff.Mode tintMode;
    public int iconSize;
    public ImageView.ScaleType scaleType;
    public CharSequence suffixText;

    public EndIconLayout(TextInputLayout layout, TintTypedArray attributes) {
        super(layout.getContext());
        this.textInputLayout = layout;
        // Starts GONE, horizontal, wrapping its width and matching the parent's height at the
        // start edge; updateVisibility later decides whether it shows.
        this.setVisibility(8);
        this.setOrientation(0);
        this.setLayoutParams(new FrameLayout.LayoutParams(-2, -1, 8388611));
        this.endIconView = (CheckableImageButton) LayoutInflater.from(this.getContext()).inflate(2131558468, this, false);
        this.suffixTextView = new AppCompatTextView(this.getContext(), null);
        // At a font scale of 1.3 or more the icon loses its end margin, which getTotalWidth then
        // counts as 0.
        if (MaterialResources.isFontScaleAtLeast1_3(this.getContext())) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.endIconView.getLayoutParams();
            params.setMarginEnd(0);
        }

        // Reset the icon's click and long-click listeners.
        View.OnLongClickListener listener = this.longClickListener;
        // At this point longClickListener still has its default null, so both setIconClickable
        // calls receive null.
        this.endIconView.setOnClickListener(null);
        TextFieldIcons.setIconClickable(this.endIconView, listener);
        this.longClickListener = null;
        this.endIconView.setOnLongClickListener(null);
        TextFieldIcons.setIconClickable(this.endIconView, null);
        TypedArray array = attributes.getWrappedTypeArray();
        // Tint list and mode are read before the drawable because setEndIconDrawable applies
        // whatever tint is stored when it runs.
        if (array.hasValue(70)) {
            this.tintList = MaterialResources.getColorStateList(this.getContext(), attributes, 70);
        }

        if (array.hasValue(71)) {
            this.tintMode = ViewUtils.parseTintMode(array.getInt(71, -1), null);
        }

        if (array.hasValue(67)) {
            this.setEndIconDrawable(attributes.getDrawable(67));
            if (array.hasValue(66)) {
                CharSequence description = array.getText(66);
                // The description is read only when a drawable attribute exists and is compared by
                // reference, so the setter is skipped when that same object is already set.
                if (this.endIconView.getContentDescription() != description) {
                    this.endIconView.setContentDescription(description);
                }
            }

            this.endIconView.setCheckable(array.getBoolean(65, true));
        }

        // Falls back to a dimension resource; a negative size ends construction with
        // IllegalArgumentException. iconSize starts at 0, so a size of 0 leaves the minimum width
        // and height unset.
        int size = array.getDimensionPixelSize(68, this.getResources().getDimensionPixelSize(2131166121));
        if (size >= 0) {
            if (size != this.iconSize) {
                this.iconSize = size;
                this.endIconView.setMinimumWidth(size);
                this.endIconView.setMinimumHeight(size);
            }

            if (array.hasValue(69)) {
                this.scaleType = TextFieldIcons.convertScaleType(array.getInt(69, -1));
                this.endIconView.setScaleType(this.scaleType);
            }

            this.suffixTextView.setVisibility(8);
            this.suffixTextView.setId(2131362480);
            this.suffixTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            this.suffixTextView.setAccessibilityLiveRegion(1);
            this.suffixTextView.setTextAppearance(array.getResourceId(61, 0));
            if (array.hasValue(62)) {
                this.suffixTextView.setTextColor(attributes.getColorStateList(62));
            }

            CharSequence text = array.getText(60);
            // Empty or missing text becomes a null suffixText, which keeps the suffix hidden,
            // though the view still receives the text.
            this.suffixText = TextUtils.isEmpty(text) ? null : text;
            this.suffixTextView.setText(text);
            this.updateVisibility();
            this.addView(this.endIconView);
            this.addView(this.suffixTextView);
        } else {
            throw new IllegalArgumentException("startIconSize cannot be less than 0");
        }
    }

    /**
     * Example: a visible icon 48 px wide with an 8 px end margin, strip padding start 4 and suffix
     * padding start 0 gives 60; with the icon gone only the two paddings count.
     */
    public final int getTotalWidth() {
        View iconView = this.endIconView;
        int iconWidth;
        if (iconView.getVisibility() == 0) {
            int measuredWidth = iconView.getMeasuredWidth();
            iconWidth = ((ViewGroup.MarginLayoutParams) iconView.getLayoutParams()).getMarginEnd() + measuredWidth;
        } else {
            iconWidth = 0;
        }

        int paddingStart = this.getPaddingStart();
        return this.suffixTextView.getPaddingStart() + paddingStart + iconWidth;
    }

    public final void setEndIconDrawable(Drawable drawable) {
        CheckableImageButton iconView = this.endIconView;
        iconView.setImageDrawable(drawable);
        // A non-null drawable is tinted, shown and given refreshed drawable state; null hides the
        // icon and clears its listeners and description.
        if (drawable != null) {
            ColorStateList tint = this.tintList;
            PorterDuff.Mode mode = this.tintMode;
            TextInputLayout layout = this.textInputLayout;
            TextFieldIcons.applyIconTint(layout, iconView, tint, mode);
            this.setEndIconVisible(true);
            TextFieldIcons.refreshIconDrawableState(layout, iconView, this.tintList);
        } else {
            this.setEndIconVisible(false);
            View.OnLongClickListener listener = this.longClickListener;
            iconView.setOnClickListener(null);
            TextFieldIcons.setIconClickable(iconView, listener);
            this.longClickListener = null;
            iconView.setOnLongClickListener(null);
            TextFieldIcons.setIconClickable(iconView, null);
            if (iconView.getContentDescription() != null) {
                iconView.setContentDescription(null);
            }
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes the suffix padding on every measure, so it follows later changes to the edit
        // text's paddings.
        this.updateSuffixPadding();
    }

    public final void setEndIconVisible(boolean visible) {
        View iconView = this.endIconView;
        // Acts only on a real change, so repeated calls don't trigger extra layout requests.
        if (iconView.getVisibility() == 0 != visible) {
            iconView.setVisibility(visible ? 0 : 8);
            this.updateSuffixPadding();
            this.updateVisibility();
        }
    }

    public final void updateSuffixPadding() {
        EditText editText = this.textInputLayout.getEditText();
        if (editText == null) {
            return;
        }

        // The suffix sits right after a visible icon with no start gap; with the icon gone it
        // takes the edit text's start padding, and its top and bottom match the edit text's
        // compound paddings so the text lines up vertically.
        int start = this.endIconView.getVisibility() == 0 ? 0 : editText.getPaddingStart();
        int top = editText.getCompoundPaddingTop();
        int end = this.getContext().getResources().getDimensionPixelSize(2131165991);
        int bottom = editText.getCompoundPaddingBottom();
        this.suffixTextView.setPaddingRelative(start, top, end, bottom);
    }

    public final void updateVisibility() {
        int textVisibility;
        // The suffix shows only with non-null text and endIconSuppressed false; e.g. icon GONE
        // with suffix text present leaves the strip visible for the suffix alone.
        if (this.suffixText != null && !this.endIconSuppressed) {
            textVisibility = 0;
        } else {
            textVisibility = 8;
        }

        this.setVisibility(this.endIconView.getVisibility() == 0 || textVisibility == 0 ? 0 : 8);
        this.suffixTextView.setVisibility(textVisibility);
        this.textInputLayout.requestLayout();
    }
}
