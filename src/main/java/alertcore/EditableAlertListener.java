package alertcore;

import java.util.List;

import alertfilter.AlertFilter;

/**
 * The subscription of an alert's editor.
 */
public interface EditableAlertListener {
    void reset();

    AlertFilter getFilter();

    boolean[] getEnabledFlags();

    AlertFilter getSelection();

    void setUpdate(AlertUpdate update);

    List<Integer> getAlertIds();

    /**
     * Whether the editor hears the server's updates of an alert that is not saved yet.
     */
    boolean isAutoSubscribe();
}
