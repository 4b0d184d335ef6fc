package alertcore;

import conditions.ConditionInput;

/**
 * The subscription of the screen that edits one condition of an alert.
 */
public interface ConditionEditListener {
    void setInput(ConditionInput input);

    void setSelectedIndex(int index);

    String getFirstValue();

    String getSecondValue();

    void setValues(String first, String second, String operator);

    void setKey(String cls);
}
