// Stand-in for an unidentified library's result value delivered to a dialog host (TaskDispatcher case 23).
package results;

public final class ResultInfo {
    public final Object value;

    public ResultInfo(Object value) {
        this.value = value;
    }
}
