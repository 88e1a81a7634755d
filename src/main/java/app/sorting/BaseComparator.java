package app.sorting;

import java.util.Comparator;

/**
 * The candidate order that PingComparator refines: it decides first, and ping only breaks its ties.
 * CandidateRanker builds it from the failure cooldown and the last good server.
 */
public interface BaseComparator extends Comparator<Object> {
}
