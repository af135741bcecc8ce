package unnamed;

public abstract class BestValueFinder {
    /**
     * When z is true the highest score is kept; when false the lowest, and on a tie the later
     * candidate wins. An empty array, or an all-NaN result, returns f.
     */
    public static final float findBestValue(Scorer scorer, boolean z, Candidate[] candidateArr, float f) {
        float fScore = Float.NaN;
        for (Candidate candidate : candidateArr) {
            float fScore2 = scorer.score(candidate);
            if (Float.isNaN(fScore) || z == (fScore2 > fScore)) {
                fScore = fScore2;
            }
        }
        return Float.isNaN(fScore) ? f : fScore;
    }
}
