/*
 * Holds two DataCharacter values and one FinderPattern, any of which may be null, and compares
 * them field by field and in order.
 */
package app.scan.model;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

import java.util.Objects;

/** Immutable triple of two points and an optional level, compared by value. */
public final class ResultTriple {

    public final DataCharacter primary;
    public final DataCharacter secondary;
    public final FinderPattern tertiary;

    public ResultTriple(DataCharacter primary, DataCharacter secondary, FinderPattern tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ResultTriple)) {
            return false;
        }
        ResultTriple o = (ResultTriple) other;
        // Objects.equals lets a null field match only null, and swapped primary and secondary
        // values are not equal.
        return Objects.equals(this.primary, o.primary)
            && Objects.equals(this.secondary, o.secondary)
            && Objects.equals(this.tertiary, o.tertiary);
    }

    @Override
    public int hashCode() {
        // The XOR ignores order. Swapping primary and secondary keeps the hash, and when the two
        // are equal their hashes cancel, leaving only the pattern's hash.
        int primaryHash = Objects.hashCode(this.primary);
        int tertiaryHash = Objects.hashCode(this.tertiary);
        return primaryHash ^ Objects.hashCode(this.secondary) ^ tertiaryHash;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        StringBuilder append = builder.append("[ ").append(this.primary).append(" , ").append(this.secondary).append(" : ");
        FinderPattern tertiary = this.tertiary;
        // A null pattern prints as "null"; otherwise its getValue() number is shown, for example
        // "[ a , b : 3 ]".
        Object label = tertiary == null ? "null" : (Object) Integer.valueOf(tertiary.getValue());
        return append.append(label).append(" ]").toString();
    }
}
