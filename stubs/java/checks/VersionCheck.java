// Stand-in for the Play Billing Library's internal reason check: a reason is accepted when it is the expected one.
package checks;

public final class VersionCheck {
    private VersionCheck() {
    }

    public static boolean check(int reason, int expected) {
        return reason == expected;
    }
}
