/*
 * Base for fragment errors that carry the failing fragment.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

public abstract class FragmentException extends RuntimeException {
    public final Fragment fragment;

    public FragmentException(Fragment fragment0, String message) {
        super(message);
        // Runs after super, so the message is built before a null fragment is rejected.
        Intrinsics.checkNotNullParameter(fragment0, "fragment");
        this.fragment = fragment0;
    }
}
