package app.flip;

import com.v2ray.ang.ui.SettingsActivity;

/**
 * Pairs a settings fragment with an index, both fixed at construction.
 */
public final class SettingsFragmentEntry {
   public final int index;
   public final SettingsActivity.SettingsFragment fragment;

   public SettingsFragmentEntry(SettingsActivity.SettingsFragment fragment, int index) {
      this.index = index;
      this.fragment = fragment;
   }
}
