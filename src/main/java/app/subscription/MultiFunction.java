package app.subscription;

import com.v2ray.ang.ui.MainActivity;

import io.github.g00fy2.quickie.QROverlayView;

import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;

/** Function1 lambdas grouped by kind. */
public final class MultiFunction implements p5.l_2 {

    /**
     * kind picks the body that d runs: 0 to 25 have their own cases, and any other value takes the
     * default branch.
     */
    public final int kind;

    public MultiFunction(final int __kind) {
        this.kind = __kind;
    }

    public MultiFunction(final MainActivity __activity, final int __kind) {
        this.kind = __kind;
    }

    @Override
    public final Object d(final Object value) {
        switch (this.kind) {
            case 0: {
                q5.h_2.e((String) value, "it");
                return a5.h_2.a;
            }
            case 1: {
                // The & 255 widens the signed byte to 0..255 so %02x always gives two lowercase
                // hex digits: byte -1 gives "ff" and byte 10 gives "0a". Cases 4, 6 to 11 and 17
                // return the same result.
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 2: {
                q5.h_2.e((Throwable) value, "it");
                return ((Throwable) value).getCause();
            }
            case 3: {
                q5.h_2.e((y5.f_2) value, "it");
                String group = ((y5.f_2) value).a.group();
                q5.h_2.d(group, "group(...)");
                return group;
            }
            case 4: {
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(((Byte) value).byteValue() & 255) }, 1));
            }
            case 5: {
                String line = (String) value;
                q5.h_2.e(line, "line");
                int separator = y5.j.o0(line, '=', 0, 6);
                // A separator position of 0 or below yields null. Otherwise the text before it
                // becomes the first element of the pair and the text after it the second, each
                // passed through H0.
                if (separator <= 0) {
                    return null;
                }
                String substring = line.substring(0, separator);
                q5.h_2.d(substring, "substring(...)");
                String string = y5.j.H0(substring).toString();
                // The + 1 leaves the separator out of the second element.
                String substring2 = line.substring(separator + 1);
                q5.h_2.d(substring2, "substring(...)");
                String string2 = y5.j.H0(substring2).toString();
                return new a5.b_2(string, string2);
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
                final String key = new b4.m_2().e(entry.getKey());
                final Object entryValue = entry.getValue();
                q5.h_2.d(entryValue, "<get-value>(...)");
                // Each entry comes out as "key:value", with the value rendered by
                // CandidateRanker.stringify.
                return key + ":" + CandidateRanker.stringify((b4.o_2) entryValue);
            }
            case 13: {
                return CandidateRanker.stringify((b4.o_2) value);
            }
            case 14: {
                q5.h_2.e((String) value, "it");
                return y5.j.H0(value.toString()).toString();
            }
            case 15: {
                // True for any non-empty text, including text of only spaces.
                return Boolean.valueOf(((CharSequence) value).length() > 0);
            }
            case 16: {
                q5.h_2.e((String) value, "it");
                final String text = (String) value;
                final y5.h_2 regex = (y5.h_2) SubscriptionParser.lazyParsers.a();
                regex.getClass();
                y5.f_2 match = regex.a(text);
                // With no match, the text comes back unchanged.
                if (match == null) {
                    return text.toString();
                }
                int position = 0;
                final int length = text.length();
                final StringBuilder sb = new StringBuilder(length);
                // Joins groups 1 and 2 of every match with "9e61", keeping the text between matches.
                do {
                    final Matcher matcher = match.a;
                    sb.append(text, position, x1.H_2.V(matcher.start(), matcher.end()).V);
                    final Object first = ((y5.e_2) match.a()).get(1);
                    final Object second = ((y5.e_2) match.a()).get(2);
                    sb.append((CharSequence) (first + "9e61" + second));
                    position = x1.H_2.V(matcher.start(), matcher.end()).W + 1;
                    match = match.b();
                } while (position < length && match != null);
                // Whatever follows the last match is copied through unchanged.
                if (position < length) {
                    sb.append(text, position, length);
                }
                final String result = sb.toString();
                q5.h_2.d(result, "toString(...)");
                return result;
            }
            case 17: {

                final byte byteValue = ((Byte) value).byteValue();
                final int marker = MainActivity.companionMarker;
                return String.format("%02x", Arrays.copyOf(new Object[] { Integer.valueOf(byteValue & 255) }, 1));
            }
            case 18: {
                MainActivity.appendLog("INFO", (String) value);
                return a5.h_2.a;
            }
            case 19: {
                MainActivity.appendLog("INFO", (String) value);
                return a5.h_2.a;
            }
            case 20: {

                final int overlay = QROverlayView.p0;
                return a5.h_2.a;
            }
            case 21: {
                final W5.f_2 entry = (W5.f_2) value;
                q5.h_2.e(entry, "entry");

                final V5.w_2 root = W5.e_2.a0;
                return I2.e_2.f(entry.a);
            }
            case 22: {
                q5.h_2.e(value, "it");
                return Boolean.valueOf(true);
            }
            case 23: {
                q5.h_2.e(value, "it");
                t5.d_2.V.getClass();
                // nextInt(2147418112) gives 0..2147418111, so adding 65536 gives
                // 65536..2147483647. The result never drops below 65536 and never passes
                // Integer.MAX_VALUE.
                return Integer.valueOf(t5.d_2.W.a().nextInt(2147418112) + 65536);
            }
            case 24: {
                return value;
            }
            case 25: {
                // True only for null.
                return Boolean.valueOf(value == null);
            }
            default: {
                e5.f_2 element = (e5.f_2) value;
                // Returns the element only when it is a z5.t_2, and null for anything else.
                return (element instanceof z5.t_2) ? ((z5.t_2) element) : null;
            }
        }
    }
}
