/*
 * Holds one allowed flag for a security type and exchange pair in a FieldRecord: the security type
 * in field 1, the exchange in field 2 and the flag in field 3. It encodes to that record's string
 * form and can be built back from it.
 */
package atws.shared.persistent;

import encoding.FieldRecord;

public class DataAvailabilityItem {
    /**
     * Shared instance with an empty security type and exchange and the flag set to true.
     */
    public static DataAvailabilityItem DEFAULT_ITEM = new DataAvailabilityItem("", "", true);

    public final FieldRecord fields;

    public DataAvailabilityItem(String encoded) {
        fields = new FieldRecord(encoded);
    }

    public DataAvailabilityItem(String secType, String exchange, boolean allowed) {
        fields = new FieldRecord();
        setSecType(secType);
        setExchange(exchange);
        setAllowed(allowed);
    }

    public void setAllowed(boolean value) {
        fields.setBoolean(3, value);
    }

    public boolean isAllowed() {
        return fields.getBoolean(3);
    }

    public String encode() {
        return fields.encode();
    }

    public String getExchange() {
        return fields.getString(2);
    }

    public void setExchange(String s) {
        fields.setString(2, s);
    }

    public String describe() {
        return "[secType=" + getSecType() + ", exchange=" + getExchange() + ", allowed=" + isAllowed() + "]";
    }

    public String getSecType() {
        return fields.getString(1);
    }

    public void setSecType(String secType) {
        fields.setString(1, secType);
    }

    @Override
    public String toString() {
        return "DataAvailabilityPersistentItem" + describe();
    }
}
