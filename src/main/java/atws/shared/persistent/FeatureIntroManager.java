/*
 * Decides which feature introduction to show and persists the state of every FeatureIntro constant
 * as one string. The state itself lives in the FeatureIntro enum constants, and this class only
 * reads and writes it. decode restores the constants by name, and checkUpgrade2 sets their initial
 * states from the last upgrade state. getTopFeatureIntro2 runs that check and then picks the
 * highest-priority introduction that is waiting and allowed.
 */
package atws.shared.persistent;

import activity.ActivityTracker;
import atws.shared.app.BaseTwsPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import encoding.Decodable;
import encoding.Encodable;
import encoding.FieldRecord;
import text.StringUtils;
import text.Tokenizer;
import utils.AppLogger;

public class FeatureIntroManager implements Encodable, Decodable {
    /**
     * Created on the first call to getInstance.
     */
    public static FeatureIntroManager instance;
    public static final String SEPARATOR = FieldRecord.SEPARATOR + FieldRecord.SEPARATOR;

    /**
     * Exact match on the enum constant name; it returns null for unknown names, which makes decode
     * skip records whose name matches no constant.
     */
    public static FeatureIntro getByName(String clsName) {
        for (FeatureIntro featureIntro : FeatureIntro.values()) {
            if (featureIntro.name().equals(clsName)) {
                return featureIntro;
            }
        }
        return null;
    }

    public static FeatureIntroManager getInstance() {
        if (instance == null) {
            instance = new FeatureIntroManager();
        }
        return instance;
    }

    /**
     * True as soon as any constant reports being shown within the last 24 hours.
     */
    public static boolean hasRecentlyShownIntro() {
        for (FeatureIntro fi : FeatureIntro.values()) {
            if (fi.wasShownLessThan24hAgo()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String encode() {
        StringBuilder sb = new StringBuilder();
        FeatureIntro[] featureIntros = FeatureIntro.values();
        for (FeatureIntro featureIntro : featureIntros) {
            String crecord = featureIntro.encode();
            if (sb.length() != 0) {
                sb.append(SEPARATOR);
            }
            sb.append(crecord);
        }
        return sb.toString();
    }

    /**
     * checks AppSettings to detect upgrade condition
     * make an appropriate initializations for different
     * upgrade scenarios
     */
    public void checkUpgrade2() {
        boolean initialized = false;
        String lastUpgradeState = AppSettings.instance.getLastUpgradeState();
        AppLogger.log("checkUpgrade() lastUpgradeState=" + lastUpgradeState);
        if (StringUtils.isNotEmpty(lastUpgradeState)) {
            FeatureIntro[] featureIntros = FeatureIntro.values();
            // NEW_USER touches every constant. UPGRADE only moves constants still in STATE_INITIAL
            // to STATE_TO_BE_SHOWN and leaves the others alone. Any other state changes nothing.
            for (FeatureIntro featureIntro : featureIntros) {
                AppLogger.log(" featureIntro=" + featureIntro);
                if (lastUpgradeState.equals(BaseTwsPlatform.UpgradeState.NEW_USER.codeName())) {
                    // if it's allowed to show this feature intro - mark as shown, else mark as 'to be shown', but don't 'do actions', cause it's not shown yet
                    if (featureIntro.canBeShown()) {
                        AppLogger.log(featureIntro.name() + " set as SHOWN, applyDefaults");
                        featureIntro.state(FeatureIntro.State.STATE_SHOWN);
                        featureIntro.applyDefaultsForNewUser();
                    } else {
                        featureIntro.state(FeatureIntro.State.STATE_TO_BE_SHOWN);
                    }
                    initialized = true;
                } else if (lastUpgradeState.equals(BaseTwsPlatform.UpgradeState.UPGRADE.codeName()) &&
                        featureIntro.state() == FeatureIntro.State.STATE_INITIAL) {
                    AppLogger.log(featureIntro.name() + " set as TO_BE_SHOWN");
                    featureIntro.state(FeatureIntro.State.STATE_TO_BE_SHOWN);
                    featureIntro.applyDefaultsForUpgradeUser();
                    initialized = true;
                }
            }
            if (initialized) {
                // save the storage only in case if we've changed some FeatureIntro's
                SharedPersistentStorage.getInstance().saveFeatureIntro();
            }
            // The upgrade state is cleared even when nothing changed, so this initialization runs
            // once per stored state and later calls return early.
            AppSettings.instance.setLastUpgradeState(null);
        }
    }

    @Override
    public void decode(String encodedContent) {
        // Constants absent from the string keep their current state; field 1 of each record holds
        // the constant name used for lookup.
        Tokenizer parser = new Tokenizer(encodedContent, SEPARATOR);
        while (parser.hasNext()) {
            String token = parser.next();
            FieldRecord fields = new FieldRecord(token);
            FeatureIntro fi = getByName(fields.getString(1));
            if (fi != null) {
                fi.init(fields);
            }
        }
    }

    public FeatureIntro getTopFeatureIntro2() {
        if (!ActivityTracker.instance().isFullAccount()) {
            AppLogger.log(" not allowed to display FeatureIntro for Demo or Free");
            return null; // not allowed for DEMO / FREE
        }
        // Runs before filtering so that state changes driven by the upgrade count in this
        // selection.
        checkUpgrade2();
        AppLogger.log("getTopFeatureIntro()");
        List<FeatureIntro> sorted = new ArrayList<>(FeatureIntro.values().length);
        for (FeatureIntro fi : FeatureIntro.values()) {
            AppLogger.log(" featureIntro=" + fi + ", canBeShown=" + fi.canBeShown());
            if (fi.state() == FeatureIntro.State.STATE_TO_BE_SHOWN && fi.canBeShown()) {
                sorted.add(fi);
            }
        }
        // highest priority first
        Collections.sort(sorted, new Comparator<FeatureIntro>() {
            @Override
            public int compare(FeatureIntro lhs, FeatureIntro rhs) {
                // Sorts by descending priority: for example, priorities 3 and 7 give 7 first.
                // Equal priorities keep enum order because Collections.sort is stable.
                return rhs.priority() - lhs.priority();
            }
        });
        AppLogger.log("getTopFeatureIntro() sorted=" + sorted);
        if (!sorted.isEmpty()) {
            FeatureIntro top = sorted.get(0);
            // Only the top candidate is checked. If it needs the 24-hour wait and any introduction
            // was shown within 24 hours, null is returned rather than falling back to a
            // lower-priority one.
            if (top.need24HourWait() && hasRecentlyShownIntro()) {
                AppLogger.log(" not allowed to display multiple FeatureIntro dialogs in 24 h");
                return null;
            }
            return top;
        }
        return null;
    }
}
