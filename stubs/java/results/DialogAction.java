// Stand-in for an unidentified library's delivery step (TaskDispatcher case 23): hands one result to its host.
package results;

public final class DialogAction implements Runnable {
    public final ResultInfo result;
    public final DialogHost host;

    public DialogAction(ResultInfo result, DialogHost host) {
        this.result = result;
        this.host = host;
    }

    @Override
    public void run() {
        this.host.lastResult = this.result;
    }
}
