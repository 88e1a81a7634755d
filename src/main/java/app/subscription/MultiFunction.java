/*
 * One Function1 whose behaviour is fixed by the kind chosen at construction, so a single class
 * serves as many small callbacks. These include hex formatting of bytes, splitting key=value
 * lines, JSON stringify helpers, rewriting regex matches, forwarding log lines, filtering zip
 * entries and drawing random integers. The constructor that takes an activity keeps only the kind.
 * Each call casts its argument to the type its kind expects, so the wrong argument type throws
 * ClassCastException.
 */
package app.subscription;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.v2ray.ang.ui.MainActivity;

import io.github.g00fy2.quickie.QROverlayView;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;

import okio.Path;
import okio.internal.ZipEntry;

/** Function1 lambdas grouped by kind. */
public final class MultiFunction implements Function1 {

    public final int kind;

    public MultiFunction(final int __kind) {
        this.kind = __kind;
    }

    public MultiFunction(final MainActivity __activity, final int __kind) {
        this.kind = __kind;
    }

    @Override
    public final Object invoke(final Object value) {
        // Any kind outside 0 to 25 reaches the default branch, the coroutine-dispatcher lookup.
        switch (this.kind) {
            case 0: {
                // Only rejects a null string. The value itself is not used.
                Intrinsics.checkNotNullParameter((String) value, "it");
                return Unit.INSTANCE;
            }
            case 1: {
                // The & 255 maps a signed byte into 0..255, so byte -1 becomes "ff" rather than a
                // negative number, and %02x pads to two digits, so 10 becomes "0a". Kinds 1, 4, 6
                // to 11 and 17 all produce this same format.
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 2: {
                Intrinsics.checkNotNullParameter((Throwable) value, "it");
                // Unwraps one level of cause, returning null when there is none.
                return ((Throwable) value).getCause();
            }
            case 3: {
                Intrinsics.checkNotNullParameter((MatchResult) value, "it");
                // Returns the whole matched text, not a capture group.
                String group = ((MatchResult) value).getValue();
                Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                return group;
            }
            case 4: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 5: {
                String line = (String) value;
                Intrinsics.checkNotNullParameter(line, "line");
                // indexOf finds the first '=', so the value may itself contain '='. The check
                // rejects lines with no '=' (-1) and lines with an empty key (0). For example, " a
                // = b=c " gives ("a", "b=c"), and "=x" gives null.
                int separator = line.indexOf('=');
                if (separator <= 0) {
                    return null;
                }
                String substring = line.substring(0, separator);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                String string = StringsKt.trim((CharSequence) substring).toString();
                String substring2 = line.substring(separator + 1);
                Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                String string2 = StringsKt.trim((CharSequence) substring2).toString();
                return new Pair(string, string2);
            }
            case 6: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 7: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 8: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 9: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 10: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 11: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 12: {
                final Map.Entry entry = (Map.Entry) value;
                // Gson writes the key as a quoted JSON string. A key of name therefore becomes
                // "name" in quotes, followed by ':' and the stringified value.
                final String key = new Gson().toJson(entry.getKey());
                final Object entryValue = entry.getValue();
                Intrinsics.checkNotNullExpressionValue(entryValue, "<get-value>(...)");
                return key + ":" + CandidateRanker.stringify((JsonElement) entryValue);
            }
            case 13: {
                // The same stringify as kind 12, applied to a single element.
                return CandidateRanker.stringify((JsonElement) value);
            }
            case 14: {
                Intrinsics.checkNotNullParameter((String) value, "it");
                // Trims whitespace at both ends.
                return StringsKt.trim((CharSequence) value.toString()).toString();
            }
            case 15: {
                // True for any non-empty text, including text that is only whitespace.
                return Boolean.valueOf(((CharSequence) value).length() > 0);
            }
            case 16: {
                Intrinsics.checkNotNullParameter((String) value, "it");
                final String text = (String) value;
                // The regex is shared lazily from SubscriptionParser. The search starts at index
                // 0.
                final Regex regex = (Regex) SubscriptionParser.lazyParsers.getValue();
                regex.getClass();
                MatchResult match = regex.find(text, 0);
                if (match == null) {
                    // With no match, the text comes back unchanged.
                    return text.toString();
                }
                int position = 0;
                final int length = text.length();
                final StringBuilder sb = new StringBuilder(length);
                // Joins groups 1 and 2 of every match with "9e61", keeping the text between matches.
                do {
                    final IntRange range = match.getRange();
                    // Copies the text between the end of the previous match and the start of this
                    // one.
                    sb.append(text, position, range.getFirst());
                    final Object first = match.getGroupValues().get(1);
                    final Object second = match.getGroupValues().get(2);
                    sb.append((CharSequence) (first + "9e61" + second));
                    // The range's last index is inclusive, so the next copy starts one past it.
                    position = range.getLast() + 1;
                    match = match.next();
                } while (position < length && match != null);
                if (position < length) {
                    sb.append(text, position, length);
                }
                final String result = sb.toString();
                Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                return result;
            }
            case 17: {

                final byte byteValue = ((Byte) value).byteValue();
                final int marker = MainActivity.companionMarker;
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(byteValue & 255) }, 1));
            }
            case 18: {
                // Kinds 18 and 19 both forward the string to the activity log at INFO level.
                MainActivity.appendLog("INFO", (String) value);
                return Unit.INSTANCE;
            }
            case 19: {
                MainActivity.appendLog("INFO", (String) value);
                return Unit.INSTANCE;
            }
            case 20: {

                final int overlay = QROverlayView.companionMarker;
                return Unit.INSTANCE;
            }
            case 21: {
                final ZipEntry entry = (ZipEntry) value;
                Intrinsics.checkNotNullParameter(entry, "entry");

                final Path root = Path.get("/");
                // Class files are not resources, so they are left out.
                return !StringsKt.endsWith(entry.getCanonicalPath().name(), ".class", true);
            }
            case 22: {
                Intrinsics.checkNotNullParameter(value, "it");
                // Accepts every non-null value.
                return Boolean.valueOf(true);
            }
            case 23: {
                Intrinsics.checkNotNullParameter(value, "it");
                kotlin.random.Random.Default.getClass();
                // nextInt(2147418112) yields 0..2147418111. Adding 65536 gives 65536..2147483647,
                // which is Integer.MAX_VALUE, so the result is never below 65536 and never
                // overflows.
                return Integer.valueOf(kotlin.random.Random.Default.nextInt(2147418112) + 65536);
            }
            case 24: {
                // Identity: returns the argument as is.
                return value;
            }
            case 25: {
                // True only for null.
                return Boolean.valueOf(value == null);
            }
            default: {
                // Returns the element only when it is a CoroutineDispatcher, otherwise null. A
                // value that is not a CoroutineContext.Element throws on the cast.
                CoroutineContext.Element element = (CoroutineContext.Element) value;
                return (element instanceof CoroutineDispatcher) ? ((CoroutineDispatcher) element) : null;
            }
        }
    }
}
