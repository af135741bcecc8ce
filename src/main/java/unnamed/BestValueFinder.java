package unnamed;

public abstract class BestValueFinder {
    /**
     * When keepHighest is true the highest score is kept; when false the lowest, and on a tie the
     * later candidate wins. An empty array, or an all-NaN result, returns fallback.
     */
    public static final float findBestValue(Scorer scorer, boolean keepHighest, Candidate[] candidateArr, float fallback) {
        float best = Float.NaN;
        for (Candidate candidate : candidateArr) {
            float score = scorer.score(candidate);
            if (Float.isNaN(best) || keepHighest == (score > best)) {
                best = score;
            }
        }
        return Float.isNaN(best) ? fallback : best;
    }
}
