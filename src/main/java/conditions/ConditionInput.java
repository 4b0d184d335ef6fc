package conditions;

/**
 * The views where the user edits a condition: they show the values the condition holds.
 */
public interface ConditionInput {
    void showValues(String first, String second, int selectedIndex);
}
