package portfolio;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fields of an account's position that a record's request asks for, by their short names
 * ("p" the position, "ap" the average price, "dpl" the daily P&L ...).
 */
public class FieldList extends ArrayList<String> {
    public FieldList(String... fields) {
        super(Arrays.asList(fields));
    }
}
