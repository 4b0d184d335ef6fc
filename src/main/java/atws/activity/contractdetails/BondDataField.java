package atws.activity.contractdetails;

import marketdata.FlagsList;
import marketdata.MarketDataFields;

/**
 * Fields of a bond that the screens show; the order entry's description is the bond's
 * description.
 */
public enum BondDataField {
    ORDER_ENTRY_DESCRIPTION("CONTRACT_DESCRIPTION", MarketDataFields.CONTRACT_DESCRIPTION);

    private final String m_name;
    private final int m_field;

    BondDataField(String name, int field) {
        m_name = name;
        m_field = field;
    }

    /**
     * The record's field of this data.
     */
    public String fieldName() {
        return m_name;
    }

    public static FlagsList createFlagsList(BondDataField field) {
        return new FlagsList(MarketDataFields.SEC_TYPE, field.m_field);
    }
}
