package account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import message.ResponseMessage;
import text.StringUtils;

/**
 * The allocation groups of an advisor's accounts, from the login answer's "allocations" field
 * (names joined by commas).
 */
public class AllocationDataHolder {
    private final List<String> m_groups = new ArrayList<>();

    public AllocationDataHolder(ResponseMessage response) {
        String groups = response.data().get("allocations");
        if (StringUtils.isNotEmpty(groups)) {
            m_groups.addAll(Arrays.asList(groups.split(",")));
        }
    }

    public List<String> groups() {
        return m_groups;
    }
}
