/*
 * Pairs a named action with an optional display text and an enabled flag. execute runs the action
 * against an activity, logging the call and catching any exception, so a failing hotkey only logs
 * an error.
 */
package atws.activity.base;

import android.app.Activity;

import utils.AppLogger;

/**
 * Hot key bound to a fixed action.
 */
public class PrivateHotkey {
    public final Hotkeys.Action action;
    public final String description;
    public String hotkeyDescription;
    public final boolean enabled;

    public PrivateHotkey(String description, Hotkeys.Action action) {
        this(description, action, null);
    }

    public PrivateHotkey(String description_, Hotkeys.Action action, String hotkeyDescription_) {
        // Constructors without an enabled argument create a disabled hotkey.
        this(description_, false, action, hotkeyDescription_);
    }

    public PrivateHotkey(String description_, boolean enabled_, Hotkeys.Action action) {
        this(description_, enabled_, action, null);
    }

    public PrivateHotkey(String description_, boolean enabled_, Hotkeys.Action action, String hotkeyDescription_) {
        description = description_;
        this.action = action;
        enabled = enabled_;
        hotkeyDescription = hotkeyDescription_;
    }

    /**
     * Returns the optional hotkey text, which may be null, rather than the description; the
     * description serves as the key and as toString.
     */
    public String getDescription() {
        return hotkeyDescription;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getKey() {
        return description;
    }

    public void execute(Activity a) {
        AppLogger.log("Private key:" + description + " is invoked", true);
        try {
            action.perform(a);
        } catch (Exception e) {
            AppLogger.error("Error executing private hotkey '" + description + "': " + e, e);
        }
    }

    @Override
    public String toString() {
        return getKey();
    }
}
