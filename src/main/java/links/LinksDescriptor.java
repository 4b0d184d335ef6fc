package links;

import atws.shared.uar.UserAccessRight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps link ids together with their LinkType and optional UAR key.
 */
public enum LinksDescriptor {
    /**
     * Link ids must be unique, because the static block keys s_mapByLinkKey by id and a duplicate
     * would replace the earlier member. UAR keys may repeat: FINANCIAL_OUTBOUND and
     * POSITION_TRANSFERS each appear twice.
     */
    TRADE_REPORTS   (LinkType.TRANSFERS, "RM_TRADE_CONFIRMATIONS", UserAccessRight.TRADE_CONFIRMATIONS),
    TRANSACTION_HISTORY(LinkType.TRANSFERS, "VIEW_TRANS_HISTORY", UserAccessRight.FINANCIAL_HISTORY),
    BILL_PAY         (LinkType.TRANSFERS, "BILL_PAY", UserAccessRight.FINANCIAL_OUTBOUND),

    TRANSFER_FUNDS_DEPOSIT ( LinkType.TRANSFERS, "TransferFunds_DEPOSIT", UserAccessRight.FINANCIAL_INBOUND),

    TRANSFER_FUNDS_WITHDRAWAL(LinkType.TRANSFERS, "TransferFunds_WITHDRAWAL", UserAccessRight.FINANCIAL_OUTBOUND),

    TRANSFER_POSITIONS(LinkType.TRANSFERS, "POSITION_MGMT", UserAccessRight.POSITION_TRANSFERS),

    CRYPTO_TRANSFERS (LinkType.TRANSFERS, "TransferFunds_CRYPTO", UserAccessRight.POSITION_TRANSFERS),

    ACTIVITY_STATEMENTS(LinkType.ACCOUNT_MANAGEMENT_NEW, "RM_STATEMENTS", UserAccessRight.ACTIVITY_STATEMENTS),
    TAX_FORMS(LinkType.ACCOUNT_MANAGEMENT_NEW, "RM_TAX_FORMS", UserAccessRight.TAX_FORMS),
    PORTFOLIO_ANALYST(LinkType.ACCOUNT_MANAGEMENT_NEW, "RM_PORTFOLIO_ANALYST_PDF_REPORTS", UserAccessRight.PORTFOLIOANALYST),

    MESSAGE_CENTER(LinkType.ACCOUNT_MANAGEMENT_NEW, "CS_WEB_TICKET", UserAccessRight.MESSAGE_CENTER),
    MARKET_DATA_PERMISSIONS(LinkType.ACCOUNT_MANAGEMENT_NEW, "TA_MARKET_DATA", UserAccessRight.DATA_PERM),
    TRADING_PERMISSIONS(LinkType.ACCOUNT_MANAGEMENT_NEW, "TA_TRADE_PERM_BETA", UserAccessRight.TRADE_PERM),
    CLOSE_ACCOUNT(LinkType.ACCOUNT_MANAGEMENT_NEW, "CLOSE_ACCOUNT", UserAccessRight.CLOSURE),
    IPO_SUBSCRIPTION(LinkType.ACCOUNT_MANAGEMENT_NEW, "IpoSubscription", UserAccessRight.TWS),

    /**
     * Link to Statements & Tax Forms. No UAR.
     */
    STATEMENTS_AND_TAX(LinkType.STATEMENTS_AND_TAX, "STATEMENTS_AND_TAX");

    // End of enum block

    // lookup maps by link id and by link type
    private final static Map<String, LinksDescriptor> s_mapByLinkKey = new HashMap<>();
    private final static Map<LinkType, List<LinksDescriptor>> s_mapByLinkType = new HashMap<>();

    static {
        // Enum static fields are initialised only after every constant is constructed. The maps
        // are therefore filled here, and constructors must not touch them. Each per-type list
        // keeps declaration order.
        LinksDescriptor[] values = LinksDescriptor.values();
        for (LinksDescriptor descriptor: values) {
            s_mapByLinkKey.put(descriptor.m_linkId, descriptor);
            s_mapByLinkType.computeIfAbsent(descriptor.m_linkType, (t) -> new ArrayList<>()).add(descriptor);
        }
    }

    // fields section
    private final UserAccessRight m_uarKey;
    private final LinkType m_linkType;
    private final String m_linkId;

    /**
     * Ctor. No UAR.
     * @param linkType - link type.
     * @param linkId - link id.
     */
    LinksDescriptor(LinkType linkType, String linkId) {
        // Delegates with a null UAR, so isUarApplicable is false for members built this way.
        this(linkType, linkId, null);
    }

    /**
     * Ctor. Link with UAR attached.
     * @param linkType - link type.
     * @param linkId - link id.
     * @param uar - uar Rights assignment key. May be null.
     */
    LinksDescriptor(LinkType linkType, String linkId, UserAccessRight uar) {
        m_linkType = linkType;
        m_linkId = linkId;
        m_uarKey = uar;
    }


    /**
     * Method retrieves LinksDescriptor enum member by link id string.
     * @param linkKey is link id string.
     */
    public static LinksDescriptor getByLinkKey(String linkKey) {
        // Returns null for an id that no member declares.
        return s_mapByLinkKey.get(linkKey);
    }

    /**
     * Method retrieves the LinksDescriptor members of the given LinkType, or null if there are none.
     * @param linkType is the LinkType.
     */
    public static List<LinksDescriptor> getByLinkType(LinkType linkType) {
        // Returns the shared list held in the map, not a copy, so callers must not modify it. The
        // result is null for every LinkType that no member refers to.
        return s_mapByLinkType.get(linkType);
    }

    /**
     * Shows if this link has a UAR key attached.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isUarApplicable() {
        return m_uarKey != null;
    }

    /*
        Getters section.
     */
    public String linkId() { return m_linkId; };
    public LinkType linkType() { return m_linkType; }
    public UserAccessRight uar() { return m_uarKey; }
}
