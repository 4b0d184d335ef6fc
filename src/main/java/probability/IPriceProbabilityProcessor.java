package probability;

import java.util.List;

/**
 * Hears the server's answer to a price probabilities request: one probability a price asked
 * about, in their order, or why there is none.
 */
public interface IPriceProbabilityProcessor {
    void onProbabilities(List<PriceProbability> probabilities);

    void fail(String errorMessage);
}
