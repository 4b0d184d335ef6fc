/*
 * Part of the stand-in trading server (see TradingServer): the accounts' currencies, the FX pairs'
 * prices and the impact of a conversion, from the cash balances and exchange rates of its data
 * file (stubs/server/portfolio.csv). Not the broker's server.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Each rate (USD per unit) starts at the file's and moves by up to half a percent a step; the base
 * currency, USD, stays at 1. A pair's price is the units of its second currency per unit of its
 * first.
 */
public class Currencies {
    private static final String BASE = "USD";

    private final Portfolios m_portfolios;
    private final Map<String, Double> m_rates = new LinkedHashMap<>();
    private final Random m_random = new Random(11);

    public Currencies(Portfolios portfolios) {
        m_portfolios = portfolios;
        m_rates.put(BASE, 1.0);
        for (String[] fx : portfolios.rows("", "fx")) {
            m_rates.put(fx[4], Double.parseDouble(fx[6]));
        }
    }

    public synchronized void movePrices() {
        for (Map.Entry<String, Double> rate : m_rates.entrySet()) {
            if (!BASE.equals(rate.getKey())) {
                double step = rate.getValue() * (m_random.nextDouble() - 0.5) / 100;
                rate.setValue(Math.max(0.0001, Math.round((rate.getValue() + step) * 10000) / 10000.0));
            }
        }
    }

    /**
     * The currencies the server trades, the base first, each with the account's cash balance in it
     * (0 where it holds none) and its rate.
     */
    public synchronized List<Map<String, String>> currencies(String account) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map.Entry<String, Double> rate : m_rates.entrySet()) {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("CURRENCY", rate.getKey());
            row.put("BALANCE", Portfolios.money(balance(account, rate.getKey())));
            row.put("RATE", rate(rate.getValue()));
            row.put("BASE_CURRENCY", Boolean.toString(BASE.equals(rate.getKey())));
            rows.add(row);
        }
        return rows;
    }

    /**
     * The price of the pair "FROM.TO", and its symbol; an error for a currency the server does not
     * trade.
     */
    public synchronized Map<String, String> pair(String symbol) {
        Map<String, String> update = new LinkedHashMap<>();
        String[] currencies = symbol.split("\\.");
        if (currencies.length != 2 || !m_rates.containsKey(currencies[0]) || !m_rates.containsKey(currencies[1])) {
            update.put("text", "No such currency pair: " + symbol);
            return update;
        }
        update.put("SYMBOL", symbol);
        update.put("LAST_PRICE", rate(price(currencies[0], currencies[1])));
        return update;
    }

    /**
     * What converting the amount of the first currency into the second does to the account: the
     * price, the amount it gets, and both balances after.
     */
    public synchronized Map<String, String> impact(String account, String from, String to, String amount) {
        Map<String, String> impact = new LinkedHashMap<>();
        double value;
        try {
            value = Double.parseDouble(amount);
        } catch (NumberFormatException | NullPointerException e) {
            value = 0;
        }
        if (!m_rates.containsKey(from) || !m_rates.containsKey(to) || from.equals(to)) {
            impact.put("text", "Choose two different currencies.");
        } else if (value <= 0) {
            impact.put("text", "Enter an amount to convert.");
        } else {
            double price = price(from, to);
            impact.put("RATE", rate(price));
            impact.put("FROM_AMOUNT", Portfolios.money(value));
            impact.put("TO_AMOUNT", Portfolios.money(value * price));
            impact.put("FROM_BALANCE", Portfolios.money(balance(account, from) - value));
            impact.put("TO_BALANCE", Portfolios.money(balance(account, to) + value * price));
        }
        return impact;
    }

    private double price(String from, String to) {
        return m_rates.get(from) / m_rates.get(to);
    }

    private double balance(String account, String currency) {
        double balance = 0;
        for (String[] cash : m_portfolios.rows(account, "cash")) {
            if (cash[4].equals(currency)) {
                balance += Double.parseDouble(cash[6]);
            }
        }
        return balance;
    }

    private static String rate(double value) {
        return String.format(java.util.Locale.US, "%.4f", value);
    }
}
