/*
 * Exception for adding a fragment to an unusable container. The message is chosen by kind before
 * the FragmentException constructor runs, and the container is kept on the exception.
 */
package app.fragment.error;

import androidx.fragment.app.Fragment;

import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentContainerException extends FragmentException {
    public final ViewGroup container;

    public FragmentContainerException(Fragment fragment0, ViewGroup container0, int v) {
        super(fragment0, buildMessage(fragment0, container0, v));
        this.container = container0;
    }

    // Kind 1 reports a container that is not a FragmentContainerView, any other kind a <fragment> tag.
    private static String buildMessage(Fragment fragment0, ViewGroup container0, int v) {
        switch(v) {
            case 1: {
                // Kind 1 rejects a null fragment here; other kinds build the message with null,
                // and the base constructor rejects it right after.
                Intrinsics.checkNotNullParameter(fragment0, "fragment");
                return "Attempting to add fragment " + fragment0 + " to container " + container0 + " which is not a FragmentContainerView";
            }
            default: {
                return "Attempting to use <fragment> tag to add fragment " + fragment0 + " to container " + container0;
            }
        }
    }
}
