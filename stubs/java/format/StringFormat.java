// Stand-in for an R8-outlined string concatenation: appends a label, a long and the next label.
package format;

public final class StringFormat {
    private StringFormat() {
    }

    public static void appendLong(StringBuilder builder, String label, long value, String next) {
        builder.append(label).append(value).append(next);
    }
}
