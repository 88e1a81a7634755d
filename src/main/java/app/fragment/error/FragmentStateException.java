/*
 * Another concrete FragmentException with only a fragment and message, adding nothing.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class FragmentStateException extends FragmentException {
    public FragmentStateException(Fragment fragment0, String message) {
        super(fragment0, message);
    }
}
