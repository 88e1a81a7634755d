package app.fragment.error;

import M0.q_2;

/**
 * Lifecycle error that keeps a reference to the fragment it concerns.
 */
public final class FragmentLifecycleException extends FragmentException {
    public FragmentLifecycleException(q_2 fragment0, String message) {
        super(fragment0, message);
    }
}
