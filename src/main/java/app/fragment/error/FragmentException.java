package app.fragment.error;

import M0.q_2;

import q5.h_2;

/**
 * Base for fragment errors; the fragment field is final and set once in the constructor.
 */
public abstract class FragmentException extends RuntimeException {
    public final q_2 fragment;

    public FragmentException(q_2 fragment0, String message) {
        super(message);
        h_2.e(fragment0, "fragment");
        this.fragment = fragment0;
    }
}
