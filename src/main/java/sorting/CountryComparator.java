package sorting;

import com.v2ray.ang.ui.MainActivity;

import java.util.Comparator;

/**
 * Orders country codes for the location list by their shown name, case-insensitively. "ZZ"
 * (servers whose country is not known) goes last; equal names fall back to the code.
 */
public final class CountryComparator implements Comparator<String> {
    public final MainActivity activity;

    public CountryComparator(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(String first, String second) {
        boolean firstUnknown = "ZZ".equals(first);
        boolean secondUnknown = "ZZ".equals(second);
        if (firstUnknown != secondUnknown) {
            return firstUnknown ? 1 : -1;
        }
        int byName = MainActivity.countryName(first).compareToIgnoreCase(MainActivity.countryName(second));
        return byName != 0 ? byName : first.compareTo(second);
    }
}
