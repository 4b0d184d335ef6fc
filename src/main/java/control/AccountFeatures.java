/*
 * Parses the login's comma-separated feature names into a set once, at construction. Each query is
 * a membership test of one exact name. A null or empty string gives an empty set, so every check
 * built on has returns false, and isOptionsPermissionNeeded returns true. Some queries share a
 * name: positionButtonsAllowed reads the same "trading" entry as isTradingAllowed.
 */
package control;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * What the server allows the logged-in account, from the login's "features" field (names joined
 * by commas).
 */
public class AccountFeatures {
    private final Set<String> m_features = new HashSet<>();

    public AccountFeatures(String features) {
        if (features != null && !features.isEmpty()) {
            // Names are split on commas but not trimmed, so "trading, demo" stores " demo" with a
            // leading space, and has("demo") returns false. Repeated names collapse into one entry
            // in the set.
            m_features.addAll(Arrays.asList(features.split(",")));
        }
    }

    /**
     * The match is exact and case-sensitive: "finLens" and "FinLens" are different names.
     */
    public boolean has(String feature) {
        return m_features.contains(feature);
    }

    public boolean supportsConditionalFeature() {
        return has("conditional");
    }

    public boolean isChildOrdersEnabled() {
        return has("child_orders");
    }

    public boolean isTradingAllowed() {
        return has("trading");
    }

    public boolean isHotBackupAllowed() {
        return has("hotbackup");
    }

    public boolean isNightlyAllowed() {
        return has("nightly");
    }

    public boolean isHomepageAllowed() {
        return has("homepage");
    }

    public boolean isDemoAllowed() {
        return has("demo");
    }

    public boolean isCalendarSupported() {
        return has("calendar");
    }

    public boolean isWebAppSupported() {
        return has("webapps");
    }

    public boolean isIbotSupported() {
        return has("ibot");
    }

    public boolean isFinLensSupported() {
        return has("finLens");
    }

    public boolean isFxConvSupported() {
        return has("fxConv");
    }

    public boolean isPhysicalDeliverySupported() {
        return has("physicalDelivery");
    }

    public boolean isIbkrOptionChainSupported() {
        return has("optionChain");
    }

    public boolean isOptionsPermissionNeeded() {
        // This check is inverted: it returns true when "options" is absent, which includes an
        // account built from null or empty features.
        return !has("options");
    }

    public boolean isOptionWizardSupported() {
        return has("optionWizard");
    }

    public boolean isClosePositionSupported() {
        return has("closePosition");
    }

    public boolean isEventTraderSupported() {
        return has("eventTrader");
    }

    public boolean isStockScannersSupported() {
        return has("stockScanners");
    }

    /**
     * The user's access rights limit what the account management offers.
     */
    public boolean isUarEnabled() {
        return has("uar");
    }

    public boolean isEnabledForSession() {
        return has("session");
    }

    /**
     * The server hides options trading from this session.
     */
    public boolean hideOptions() {
        return has("hideOptions");
    }

    // what the contract details' position section offers

    public boolean positionButtonsAllowed() {
        // Position buttons follow the "trading" feature instead of a name of their own.
        return isTradingAllowed();
    }

    public boolean taxLotsAllowed() {
        return has("tax_lots");
    }

    public boolean deliveryAllowed() {
        return has("delivery");
    }

    /**
     * The P&L of a closed market shows in its plain colours.
     */
    public boolean frozenPnlAllowed() {
        return has("frozen_pnl");
    }

    public boolean costBasisAllowed() {
        return has("cost_basis");
    }

    public boolean marketValueAllowed() {
        return has("market_value");
    }
}
