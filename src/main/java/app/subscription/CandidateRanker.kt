package app.subscription

import app.sorting.BaseComparator
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * Orders connect candidates: servers that failed in the last five minutes go last, then the last
 * server that verified (its stable id is lastGood) comes first, then fresher lower pings. Ties keep
 * the incoming order, so a shuffled AUTO list stays shuffled among equals.
 */
object CandidateRanker {
    /**
     * Canonical JSON text: object members sorted by key (EntryComparator 0) and no whitespace, so equal content always
     * gives equal text. Members and array items are rendered by MultiFunction kinds 12 and 13.
     */
    @JvmStatic
    fun stringify(element: JsonElement): String = when {
        element.isJsonObject -> element.asJsonObject.entrySet().sortedWith(EntryComparator(0))
            .joinToString(",", "{", "}") { MultiFunction(12).invoke(it) as String }
        element.isJsonArray -> element.asJsonArray.joinToString(",", "[", "]") { MultiFunction(13).invoke(it) as String }
        else -> Gson().toJson(element)
    }

    @JvmStatic
    fun rank(now: Long, lastGood: String, candidates: List<Candidate>): List<Candidate> {
        val failures = FailureWindowComparator(now)
        val base = BaseComparator { a, b ->
            val byFailure = failures.compare(a, b)
            if (byFailure != 0) return@BaseComparator byFailure
            fun isLastGood(o: Any?) = lastGood.isNotEmpty() && (o as IndexedValue<*>).value.let { (it as Candidate).stable == lastGood }
            compareValues(!isLastGood(a), !isLastGood(b))
        }
        val order = PingComparator(base, now)
        return candidates.withIndex().sortedWith { a, b -> order.compare(a, b) }.map { it.value }
    }
}
