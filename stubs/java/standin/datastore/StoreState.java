// Stand-in for the states of androidx.datastore.core.SingleProcessDataStore (DataStore 1.0.0: State, Data, Final,
// ReadException, UnInitialized), which the real library keeps private to its file.
package standin.datastore;

public abstract class StoreState {

    // The last value read or written.
    public static final class Data extends StoreState {
        public final Object value;

        public Data(Object value) {
            this.value = value;
        }
    }

    // The store's scope ended; every later read rethrows this.
    public static final class Final extends StoreState {
        public final Throwable finalException;

        public Final(Throwable finalException) {
            this.finalException = finalException;
        }
    }

    // Reading the file failed; a later read may retry.
    public static final class ReadException extends StoreState {
        public final Throwable readException;

        public ReadException(Throwable readException) {
            this.readException = readException;
        }
    }

    // Nothing read yet.
    public static final class UnInitialized extends StoreState {
        public static final UnInitialized INSTANCE = new UnInitialized();
    }
}
