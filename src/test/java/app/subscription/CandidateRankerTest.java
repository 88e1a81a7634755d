package app.subscription;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class CandidateRankerTest {
    @Test
    public void recentFailuresLastThenLastGoodThenFreshLowerPings() {
        long now = 10_000_000L;
        Candidate failed = new Candidate("a", "A", 5, now - 1000, now - 60_000);
        Candidate stale = new Candidate("b", "B", 1, now - 3_600_000, 0);
        Candidate slow = new Candidate("c", "C", 90, now - 1000, now - 600_000);
        Candidate fast = new Candidate("d", "D", 20, now - 1000, 0);
        Candidate lastGood = new Candidate("e", "E", 300, now - 1000, 0);
        // A failure older than five minutes no longer counts, and a ping older than 30 minutes is unmeasured.
        assertEquals(List.of(lastGood, fast, slow, stale, failed), CandidateRanker.rank(now, "E", List.of(failed, stale, slow, fast, lastGood)));
    }
}
