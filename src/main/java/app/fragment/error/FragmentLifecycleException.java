/*
 * Concrete FragmentException that passes its fragment and message straight to the base class.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

public final class FragmentLifecycleException extends FragmentException {
    public FragmentLifecycleException(Fragment fragment0, String message) {
        super(fragment0, message);
    }
}
