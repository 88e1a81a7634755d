// Stand-in for an R8-outlined string concatenation: starts a builder with five parts.
package strings;

public final class StringConcat {
    private StringConcat() {
    }

    public static StringBuilder start(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
