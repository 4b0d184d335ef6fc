package links;

import java.util.List;

import text.StringUtils;

/**
 * Link type keys, each bound to its link type code string.
 */
public enum LinkType {
    SSO_LINK_KEY                            ("SSO"),

    /**
     * Additional sub key for the ACCOUNT_MANAGEMENT link.
     */
    ACCOUNT_MANAGEMENT__NO_AUTOLOGIN_SUBKEY ("AM_NO_AUTOLOGIN"),

    ABOUT_LINK_KEY("about"),
    ABOUT_NEW_LINK_KEY("about_new"),

    TRADE_LINK_KEY("trade"),

    ACCOUNT_MANAGEMENT  ("account"),
    ACCOUNT_MANAGEMENT_NEW      ("ACCOUNT_NEW"),
    ACCOUNT_MANAGEMENT_CHINESE  ("ACCOUNT_CHINESE"),
    TRANSFERS                   ("TRANSFERS"),
    /**
     * RESEARCH_CAPS and RESEARCH have codes that differ only in letter case. Keep codes distinct,
     * since lookup by code returns the first match.
     */
    RESEARCH_CAPS               ("RESEARCH"),

    ACCOUNT_DEPOSIT         ("account_deposit"),
    ACCOUNT_WITHDRAW        ("account_withdraw"),

    COMPANY_LOGO            ("company_logo"),

    FEEDBACK_REST           ("feedback_rest"),

    MOBILE_TOUR             ("mobile_tour"),

    DELAYED_DATA_INFO       ("delayed_data_info"),

    GENERIC_DEMO            ("demo_url"),

    APP_COMPLETE            ("APP_COMPLETE"),
    ACCOUNT_PARTITION_LINK  ("account_partition"),
    INVESTORS_MARKETPLACE   ("investors_marketplace"),

    RESEARCH                ("Research"),

    TIPRANKS                ("tipranks"),

    LUMESIS                 ("lumesis"),

    FX_FLAGS_BASE_URL       ("fx_flag_url"),

    PRICE_MGMT_INFO         ("price_mgmt_info"),

    MID_PRICE_MORE          ("mid_price_more"),

    GFIS                    ("gfis"),

    FX_COMMISSION_RATES_URL ("fx_commission_rates_url"),

    REST_TELEMETRY          ("rest_telemetry"),

    REST_IFRAMES                ("rest_iframes"),
    REST_IFRAMES_FE_CONFIG      ("rest_iframes_fe_config"),
    REST_AB_NOAUTH              ("rest_ab_noauth"),

    REST_API                ("rest_api"),
    AUTH_REDIRECT           ("auth_redirect"),

    CQE                     ("cqe"),

    FAQ                     ("faq"),

    CONTACT_US_HEADER("Contact Us"),

    IBOT_HELP_LINK          ("IBOT_HELP_LINK"),

    LEARN_MORE_ABOUT_CRYPTO             ("learn_more_crypto"),

    EU_COSTS_REPORT_SERVICES             ("eu_costs_report_services"),

    STATEMENTS_AND_TAX                  ("statements_and_tax");

    // end of enum block

    private final String m_linkType;

    /**
     * Ctor.
     * @param linkType - link type code string.
     */
    LinkType(String linkType) {
        m_linkType = linkType;
    }

    /**
     * Method retrieves LinkType enum member by linkType code string.
     * @return matching member or null.
     */
    public static LinkType getByLinkType(String linkType) {
        // Scans the members in declaration order and returns the first one whose code matches.
        // Returns null rather than a default when nothing matches.
        for (LinkType t : values()) {
            if (StringUtils.areEqual(t.m_linkType, linkType)) {
                return t;
            }
        }
        return null;
    }


    /**
     * Method denotes whether any LinksDescriptor of this LinkType has a UAR key attached.
     * @return true if link of this type provide additional behaviour based on UAR rights.
     */
    public boolean isUarApplicable() {
        // LinksDescriptor.getByLinkType returns null for a type with no descriptors. So TRANSFERS
        // gives true, STATEMENTS_AND_TAX gives false because its only descriptor has no UAR, and
        // TRADE_LINK_KEY gives false because it has no descriptors at all.
        List<LinksDescriptor> linksDescriptors = LinksDescriptor.getByLinkType(this);
        if (linksDescriptors != null) {
            for (LinksDescriptor linksDescriptor : linksDescriptors) {
                if (linksDescriptor.isUarApplicable()) {
                    return true;
                }
            }
        }

        return false;
    }

    /*
        Getters section.
     */
    public String linkType() { return m_linkType; };
}
