// Stand-in for the private members of androidx.datastore.core.SingleProcessDataStore (DataStore 1.0.0) that the
// merged continuation frames in app.promo call under their shrunk names; the real class keeps them private.
package standin.datastore;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

public abstract class SingleProcessStore {
    // Paths of the stores alive in this process (activeFiles), guarded by i (activeFilesLock).
    public static final Set<String> h = new LinkedHashSet<>();
    public static final Object i = new Object();

    // produceFile: gives the file this store reads and writes.
    public final Function0<File> a;

    protected SingleProcessStore(Function0<File> produceFile) {
        this.a = produceFile;
    }

    // handleUpdate(update): the frame resumes it statically with a null message.
    public static Object a(SingleProcessStore store, Object update, Continuation continuation) {
        return store.handleUpdate(update, continuation);
    }

    protected abstract Object handleUpdate(Object update, Continuation continuation);

    // readAndInit
    public abstract Object c(Continuation continuation);

    // readAndInitOrPropagateFailure
    public abstract Object d(Continuation continuation);

    // readAndInitOrPropagateAndThrowFailure
    public abstract Object e(Continuation continuation);

    // readData
    public abstract Object f(Continuation continuation);

    // writeData(newData)
    public abstract Object j(Object newData, Continuation<? super kotlin.Unit> continuation);
}
