package fields;

import java.util.Collection;
import java.util.List;

import data.UpdateMode;
import mb.MarketDataFieldList;

/**
 * The market data fields a record listener asks for, with the records it asks them of and how
 * their updates come.
 */
public class RequestedFields extends MarketDataFieldList {
    private List<Integer> m_recordIds;
    private UpdateMode m_updateMode;

    public RequestedFields(Integer... fields) {
        super(fields);
    }

    public RequestedFields(Collection<Integer> fields) {
        super(fields);
    }

    public void setRecordIds(List<Integer> recordIds) {
        m_recordIds = recordIds;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        m_updateMode = updateMode;
    }
}
