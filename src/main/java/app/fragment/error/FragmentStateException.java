package app.fragment.error;

import M0.q_2;

/**
 * Thrown with the fragment attached when its state does not allow the request.
 */
public final class FragmentStateException extends FragmentException {
    public FragmentStateException(q_2 fragment0, String message) {
        super(fragment0, message);
    }
}
