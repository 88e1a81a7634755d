/*
 * Turns the text of a trace response into a validated pair of a two-letter country code and a
 * three-letter colocation code. traceUrls lists the two trace endpoints. The parsing method takes
 * text that was already fetched and does no network work itself.
 */
package app.subscription;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public abstract class CdnTraceLocator {

    public static final List traceUrls = CollectionsKt.listOf(new String[]{"https://www.cloudflare.com/cdn-cgi/trace", "https://cp.cloudflare.com/cdn-cgi/trace"});

    /** Parses a trace response into its country code and colocation code, or null if the country is unusable. */
    public static Pair fetchLocation(String traceText) {
        // Each line is mapped and then filtered by helper functions, and each element that
        // survives is a Pair used as a key and a value. If a key repeats, the map keeps its last
        // value.
        Sequence filter = SequencesKt.filterNot(SequencesKt.map(StringsKt.lineSequence(traceText), new MultiFunction(5)), new MultiFunction(25));
        Map entries = new LinkedHashMap();
        Iterator entryIterator = filter.iterator();
        while (entryIterator.hasNext()) {
            Pair next = (Pair) entryIterator.next();
            entries.put(next.getFirst(), next.getSecond());
        }
        // Empty and single-entry maps are replaced by Kotlin's compact forms, and the lookups
        // below behave the same either way.
        int size = entries.size();
        if (size != 0) {
            if (size == 1) {
                entries = MapsKt.toSingletonMap(entries);
            }
        } else {
            entries = MapsKt.emptyMap();
        }
        String location = (String) entries.get("loc");
        if (location == null) {
            return null;
        }
        Locale locale = Locale.ROOT;
        String countryCode = location.toUpperCase(locale);
        // Only exactly two letters pass after upper-casing, so "us" becomes "US", while "XX" is
        // refused even though it matches.
        if (!Pattern.compile("[A-Z]{2}").matcher(countryCode).matches() || countryCode.equals("XX") || countryCode.equals("T1")) {
            return null;
        }
        String colo = (String) entries.get("colo");
        // A missing or malformed colo never rejects the result and yields an empty string instead,
        // so "sjc" gives "SJC" and "sj1" gives "".
        String colocation = null;
        if (colo != null) {
            String coloUpper = colo.toUpperCase(locale);
            if (Pattern.compile("[A-Z]{3}").matcher(coloUpper).matches()) {
                colocation = coloUpper;
            }
            if (colocation == null) {
                colocation = "";
            }
        } else {
            colocation = "";
        }
        return new Pair(countryCode, colocation);
    }
}
