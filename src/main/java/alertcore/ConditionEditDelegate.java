package alertcore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import alerts.ConditionEditSubscription;
import atws.app.R;
import atws.shared.app.BaseTwsPlatform;
import condition.AlertCondition;
import condition.ConditionType;
import conditions.ConditionInput;
import contract.Conid;
import control.AppContext;
import control.ConditionOperand;
import resources.StringResources;
import utils.DateFormatter;

/**
 * One condition that the user edits: its operator and value. A price is one value; a time is a
 * date (yyyyMMdd) and a time of day (HH:mm:ss), in UTC.
 */
public class ConditionEditDelegate {
    public static final String[] OPERATORS = {">=", "<="};

    private final ConditionEditSubscription m_subscription;
    private ConditionModel m_model;
    private ConditionInput m_input;
    private String m_keyClass;

    public ConditionEditDelegate(ConditionEditSubscription subscription, ConditionModel model) {
        m_subscription = subscription;
        m_model = model;
    }

    private AlertCondition condition() {
        return m_model.condition().build();
    }

    public ConditionModel model() {
        return m_model;
    }

    public void setModel(ConditionModel model) {
        m_model = model;
        showValues();
    }

    public void setInput(ConditionInput input) {
        m_input = input;
        showValues();
    }

    private void showValues() {
        if (m_input != null) {
            m_input.showValues(getFirstValue(), getSecondValue(), selectedIndex());
        }
    }

    public int selectedIndex() {
        return java.util.Arrays.asList(OPERATORS).indexOf(condition().operator());
    }

    public void setSelectedIndex(int index) {
        m_model.condition().setOperator(OPERATORS[index]);
    }

    public int getCount() {
        return OPERATORS.length;
    }

    public ConditionOperand getOperand() {
        return new ConditionOperand(condition().type(), condition().conid(), condition().symbol());
    }

    private boolean isTime() {
        return condition().type() == ConditionType.TIME;
    }

    public String getFirstValue() {
        String value = condition().value() == null ? "" : condition().value();
        return isTime() ? value.split("-")[0] : value;
    }

    public String getSecondValue() {
        String value = condition().value() == null ? "" : condition().value();
        return isTime() ? (value.contains("-") ? value.substring(value.indexOf('-') + 1) : "") : "";
    }

    /**
     * The values the user entered: the price, or the date and time of day; and the operator, where
     * one is given.
     */
    public void setValues(String first, String second, String operator) {
        m_model.condition().setValue(isTime() ? first + "-" + second : first);
        if (operator != null) {
            m_model.condition().setOperator(operator);
        }
    }

    /**
     * A price rounds to the cent; a time stays as it is.
     */
    public double adjust(double value) {
        return isTime() ? value : Math.round(value * 100) / 100.0;
    }

    /**
     * The condition's value as a number: the price, or the time in milliseconds; NaN or -1 where
     * it is not one.
     */
    public double getTotal() {
        if (isTime()) {
            return DateFormatter.parse(condition().value());
        }
        try {
            return Double.parseDouble(condition().value());
        } catch (NumberFormatException | NullPointerException e) {
            return Double.NaN;
        }
    }

    /**
     * A price must be above zero, of an instrument, a time still to come; and the operator one of
     * OPERATORS.
     */
    public boolean isValid() {
        if (selectedIndex() < 0) {
            return false;
        }
        double total = getTotal();
        return isTime() ? total > System.currentTimeMillis() : total > 0 && condition().conid() != null;
    }

    /**
     * Searches the server's contracts for the symbol (its contract search): the price condition
     * takes the contract of that very symbol and onFound runs, else onError hears why not; both on
     * the UI thread.
     */
    public void findInstrument(String symbol, Runnable onFound, Consumer<String> onError) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put("type", "contractSearch");
        request.put("text", symbol);
        AppContext.instance().sendRequest(request, response -> {
            Map<String, String> match = response.rows().stream().filter(row -> symbol.equalsIgnoreCase(row.get("SYMBOL"))).findFirst().orElse(null);
            String error = response.data().get("text");
            BaseTwsPlatform.runOnUiThread(() -> {
                if (match != null) {
                    m_model.condition().setConid(Integer.toString(Conid.getType(match.get("CONIDEX")))).setSymbol(match.get("SYMBOL"));
                    onFound.run();
                } else {
                    onError.accept(error != null ? error : StringResources.format(R.string.SEARCH_NO_MATCH, symbol));
                }
            });
        });
    }

    public void setKey(String keyClass) {
        m_keyClass = keyClass;
    }

    public ConditionEditSubscription subscription() {
        return m_subscription;
    }
}
