/*
 * Part of the stand-in trading server (see TradingServer): the probabilities that a price reaches
 * given levels by a given time, and the default exit prices of a bracket, both from the recent
 * moves of the server's prices. Not the broker's server.
 */
package standin;

import static standin.TradingServer.error;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the last prices of each instrument, one a move. The volatility of a move is the standard
 * deviation of the recent moves' log returns (before two moves, that of the server's move, up to
 * half a percent either way). A level is reached within n moves with the probability that a
 * driftless walk of that volatility touches it: 2 (1 - N(|ln(level / price)| / (vol sqrt n))).
 */
public class Probabilities {
    private static final int HISTORY = 120;
    /** The volatility of one move of up to half a percent either way, evenly spread. */
    private static final double MOVE_VOLATILITY = 0.01 / Math.sqrt(12);

    private final Portfolios m_portfolios;
    /** The prices move once a second (the start command's period). */
    private final long m_movePeriodMillis = 1000;
    private final Map<String, Deque<Double>> m_history = new HashMap<>();

    public Probabilities(Portfolios portfolios) {
        m_portfolios = portfolios;
    }

    /**
     * Records the current prices of the instruments asked about so far; called after each move.
     */
    public synchronized void movePrices() {
        for (Map.Entry<String, Deque<Double>> prices : m_history.entrySet()) {
            prices.getValue().addLast(m_portfolios.price(prices.getKey()));
            if (prices.getValue().size() > HISTORY) {
                prices.getValue().removeFirst();
            }
        }
    }

    /**
     * The probabilities of the prices (comma separated) by the time (ms since the epoch), in their
     * order: rows of price and probability.
     */
    public synchronized Map<String, String> reply(Map<String, String> request) {
        String conid = request.get("conid");
        if (!m_portfolios.knows(conid)) {
            return error("Unknown instrument: " + conid);
        }
        long time;
        try {
            time = Long.parseLong(request.get("time"));
        } catch (NumberFormatException | NullPointerException e) {
            return error("No time given.");
        }
        double moves = Math.max(1, (time - System.currentTimeMillis()) / (double) m_movePeriodMillis);
        double spread = volatility(conid) * Math.sqrt(moves);
        double price = m_portfolios.price(conid);
        String[] levels = request.getOrDefault("prices", "").split(",");
        Map<String, String> reply = new LinkedHashMap<>();
        int count = 0;
        for (String level : levels) {
            double value;
            try {
                value = Double.parseDouble(level);
            } catch (NumberFormatException e) {
                continue;
            }
            double probability = value <= 0 ? 0 : Math.min(1, 2 * (1 - normal(Math.abs(Math.log(value / price)) / spread)));
            reply.put("row." + count + ".price", level);
            reply.put("row." + count + ".probability", String.format(java.util.Locale.US, "%.4f", probability));
            count++;
        }
        reply.put("rowCount", Integer.toString(count));
        return reply;
    }

    /**
     * The default exits of a position or order of the side (B or S): a profit taker and a stop loss
     * two hours' expected moves away from the current price.
     */
    public synchronized Map<String, String> bracketPreset(String conid, String side) {
        Map<String, String> preset = new LinkedHashMap<>();
        if (!m_portfolios.knows(conid)) {
            return preset;
        }
        double price = m_portfolios.price(conid);
        double offset = Math.max(0.01, price * volatility(conid) * Math.sqrt(2 * 3600_000.0 / m_movePeriodMillis));
        int sign = "S".equals(side) ? -1 : 1;
        preset.put("profitTakerPrice", Portfolios.money(Math.max(0.01, price + sign * offset)));
        preset.put("stopLossPrice", Portfolios.money(Math.max(0.01, price - sign * offset)));
        return preset;
    }

    private double volatility(String conid) {
        Deque<Double> prices = m_history.computeIfAbsent(conid, key -> new ArrayDeque<>());
        if (prices.size() < 3) {
            return MOVE_VOLATILITY;
        }
        double sum = 0;
        double squares = 0;
        Double last = null;
        int n = 0;
        for (double price : prices) {
            if (last != null) {
                double r = Math.log(price / last);
                sum += r;
                squares += r * r;
                n++;
            }
            last = price;
        }
        double mean = sum / n;
        double variance = squares / n - mean * mean;
        return variance > 0 ? Math.sqrt(variance) : MOVE_VOLATILITY;
    }

    /** The standard normal distribution function (Abramowitz and Stegun 26.2.17). */
    private static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double d = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
        double p = d * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - p : p;
    }

}
