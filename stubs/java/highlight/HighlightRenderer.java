// Stand-in for an unidentified library's span target (TaskDispatcher case 22): keeps the spans last applied.
package highlight;

import java.util.ArrayList;
import java.util.List;

public final class HighlightRenderer {
    public final List<Object> spans = new ArrayList<>();

    public synchronized void applySpans(List<?> spans) {
        this.spans.clear();
        this.spans.addAll(spans);
    }
}
