// Stand-in for an unidentified library's dialog host (TaskDispatcher case 23): results reach it on its executor.
package results;

import java.util.concurrent.Executor;

public final class DialogHost {
    public final Executor executor;
    public ResultInfo lastResult;

    public DialogHost(Executor executor) {
        this.executor = executor;
    }
}
