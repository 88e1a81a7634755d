/*
 * Wraps a view's parent saved state together with a map of named Bundles, so several extra chunks
 * of state can travel in one Parcelable. Callers fill states after construction. writeToParcel
 * writes the parent state, then a count, a key array and a Bundle array. The Parcel constructor,
 * reached through CREATOR, reads those back in the same order and rebuilds the map.
 */
package app.savedstate;

import androidx.customview.view.AbsSavedState;

import androidx.collection.SimpleArrayMap;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class ExtendableSavedState extends AbsSavedState {

    public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new StateCreator(6);
    /**
     * Keys must be Strings and values Bundles, because writeToParcel casts each entry and throws
     * ClassCastException on anything else.
     */
    public final SimpleArrayMap states;

    public ExtendableSavedState(Parcelable parcelable) {
        super(parcelable);
        this.states = new SimpleArrayMap(0);
    }

    @Override
    public String toString() {
        // The hex identity hash tells instances apart, since two states with equal maps would
        // otherwise print alike.
        return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) + " states=" + this.states + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        ExtendableSavedState savedState = this;
        int size = savedState.states.size();
        parcel.writeInt(size);
        // Keys and bundles go into two parallel arrays with the same indexes, so entry i is
        // rebuilt on reading from keys[i] and bundles[i].
        String[] keys = new String[size];
        Bundle[] bundles = new Bundle[size];
        for (int i = 0; i < size; i++) {
            keys[i] = (String) savedState.states.keyAt(i);
            bundles[i] = (Bundle) savedState.states.valueAt(i);
        }
        parcel.writeStringArray(keys);
        parcel.writeTypedArray(bundles, 0);
    }

    public ExtendableSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        int count = parcel.readInt();
        String[] keys = new String[count];
        // Both arrays are sized from the stored count so they match the lengths the writer
        // recorded. The source was a map, so its keys are distinct and put restores exactly count
        // entries.
        parcel.readStringArray(keys);
        Bundle[] bundles = new Bundle[count];
        parcel.readTypedArray(bundles, Bundle.CREATOR);
        this.states = new SimpleArrayMap(count);
        for (int i = 0; i < count; i++) {
            this.states.put(keys[i], bundles[i]);
        }
    }

    // Restores with the class loader of the view that saved the state, so the bundles can hold its classes.
    static final class StateCreator implements Parcelable.ClassLoaderCreator<ExtendableSavedState> {
        // The shrunk code shares one creator class between several saved states; 6 picks this one.
        final int kind;

        StateCreator(int kind) {
            this.kind = kind;
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ExtendableSavedState(parcel, classLoader);
        }

        @Override
        public ExtendableSavedState createFromParcel(Parcel parcel) {
            return new ExtendableSavedState(parcel, null);
        }

        @Override
        public ExtendableSavedState[] newArray(int size) {
            return new ExtendableSavedState[size];
        }
    }
}
