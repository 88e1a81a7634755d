package app.flip;

import android.text.Editable;
import android.text.TextWatcher;

import com.v2ray.ang.ui.SettingsActivity;

/**
 * Pairs a settings fragment with an index, both fixed at construction. It watches the field at
 * that index, so each change is saved as it is typed and read by the next caller.
 */
public final class SettingsFragmentEntry implements TextWatcher {
   public final int index;
   public final SettingsActivity.SettingsFragment fragment;

   public SettingsFragmentEntry(SettingsActivity.SettingsFragment fragment, int index) {
      this.index = index;
      this.fragment = fragment;
   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }

   @Override
   public void afterTextChanged(Editable text) {
      fragment.save(index);
   }
}
