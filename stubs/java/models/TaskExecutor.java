// Stand-in for an unidentified library's background highlighter (TaskDispatcher case 22): computed spans are applied
// on its renderer unless its executor has been shut down meanwhile.
package models;

import highlight.HighlightRenderer;

import java.util.concurrent.ExecutorService;

public final class TaskExecutor {
    public final ExecutorService executor;
    public final HighlightRenderer renderer;

    public TaskExecutor(ExecutorService executor, HighlightRenderer renderer) {
        this.executor = executor;
        this.renderer = renderer;
    }
}
