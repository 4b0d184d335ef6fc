/*
 * Holds an ordered Vector of DataAvailabilityItem records and converts it to one string, with each
 * item's encoding joined by SEPARATOR, and back again; decode empties the list before parsing, so
 * it fully replaces the contents.
 */
package atws.shared.persistent;

import java.util.Collection;
import java.util.Vector;

import encoding.Decodable;
import encoding.Encodable;
import encoding.FieldRecord;
import text.StringUtils;
import text.Tokenizer;
import utils.CredentialCodec;

public class DataAvailabilityStorage implements Encodable, Decodable {

    public static final String SEPARATOR = CredentialCodec.buildDelimiter(FieldRecord.SEPARATOR, FieldRecord.SEPARATOR);
    public final Vector<DataAvailabilityItem> items = new Vector<>();

    @Override
    public String encode() {
        // With no items the loop never runs and encode returns null; a separator goes only between
        // items.
        String ret = null;
        for (int i = 0; i < items.size(); i++) {
            if (ret == null) {
                ret = items.elementAt(i).encode();
            } else {
                ret = CredentialCodec.joinWith(ret, SEPARATOR, items.elementAt(i).encode());
            }
        }
        return ret;
    }

    public void addItem(DataAvailabilityItem item) {
        items.addElement(item);
    }

    @Override
    public void decode(String encodedAll) {
        items.removeAllElements();
        Tokenizer parser = new Tokenizer(encodedAll, SEPARATOR);
        while (parser.hasNext()) {
            DataAvailabilityItem dai = new DataAvailabilityItem(parser.next());
            items.addElement(dai);
        }
    }

    /**
     * Linear search for the first item whose security type and exchange both match; with
     * duplicates the earliest wins, and null means no match.
     */
    public DataAvailabilityItem findItem(String secType, String exchange) {
        for (int i = 0; i < items.size(); i++) {
            DataAvailabilityItem item = items.elementAt(i);
            if (StringUtils.areEqual(item.getSecType(), secType) &&
                    StringUtils.areEqual(item.getExchange(), exchange)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the backing Vector itself, so changes made through it affect this storage.
     */
    public Collection<DataAvailabilityItem> getItems() {
        return items;
    }
}
