/*
 * Keeps option-chain settings in four StringStore instances: defaults, general data, custom values
 * and per-underlying settings. loadSettings fills them from PersistentStorage2 under the
 * chain_settings_* keys. Each save method loads one store from a map and writes its encoding back
 * under the same key, so loadSettings has to run before the getters can see stored values. On a
 * load with no stored defaults, defaults are seeded according to the last upgrade state and
 * written back.
 */
package atws.shared.persistent;

import atws.shared.app.BaseTwsPlatform;

import java.util.HashMap;
import java.util.Map;

import encoding.Delimiters;
import store.StringStore;
import text.StringUtils;

public class ChainSettingsStorage {

    public final StringStore defaultsStore = new StringStore();
    public final StringStore dataStore = new StringStore();
    public final StringStore customValuesStore = new StringStore();
    public final StringStore byUnderlyingStore = new StringStore();

    /**
     * Each underlying maps to one nested string encoded with PAIR_SEPARATOR, and a missing
     * underlying goes through StringUtils.notNull before decoding. Whenever the decoded map is
     * empty, all defaults are added to it, so an underlying without its own settings sees the
     * defaults.
     */
    public Map<String, String> getUnderlyingSettings(String underlying) {
        Map<String, String> map = byUnderlyingStore.toMap();
        StringStore settingsMap = new StringStore(Delimiters.PAIR_SEPARATOR);
        settingsMap.decode(StringUtils.notNull(map.get(underlying)));
        Map<String, String> returnMap = settingsMap.toMap();
        if (returnMap.isEmpty()) {
            returnMap.putAll(defaultsStore.toMap());
        }
        return returnMap;
    }

    public Map<String, String> getCustomValues() {
        return customValuesStore.toMap();
    }

    public Map<String, String> getChainSettingsData() {
        return dataStore.toMap();
    }

    public void loadSettings(PersistentStorage2 storage2) {
        // When AppSettings is not enabled, nothing is read and the stores stay as they were.
        if (AppSettings.instance.isEnabled()) {
            String defaultsString = storage2.getString("chain_settings_defaults");
            // A null defaults string means the key was never written, and that case triggers
            // seeding.
            if (defaultsString == null) {
                BaseTwsPlatform.UpgradeState upgradeState = BaseTwsPlatform.UpgradeState.getByCodeName(AppSettings.instance.getLastUpgradeState());
                HashMap<String, String> map = new HashMap<>();
                // NEW_USER gets 8 strikes and 3 months; every other upgrade state gets all strikes
                // and the maximum period.
                if (BaseTwsPlatform.UpgradeState.NEW_USER == upgradeState) {
                    putDefaults(storage2, map, ChainSettingsRowData.STRIKES_8.id(), ChainSettingsRowData.MONTHS_3.id());
                } else {
                    putDefaults(storage2, map, ChainSettingsRowData.STRIKES_ALL.id(), ChainSettingsRowData.MAX.id());
                }
                defaultsStore.fromMap(map);
                storage2.putString("chain_settings_defaults", defaultsStore.encode());
            } else {
                defaultsStore.decode(defaultsString);
            }
            String dataString = storage2.getStringOrDefault("chain_settings_data", "");
            dataStore.decode(dataString);
            String byUnderlyingString = storage2.getStringOrDefault("chain_settings_by_underlying", "");
            byUnderlyingStore.decode(byUnderlyingString);
            String customValuesString = storage2.getStringOrDefault("chain_settings_custom_values", "");
            customValuesStore.decode(customValuesString);
        }
    }

    /**
     * Works in two passes on the same map. First it saves STRIKES and DISPLAY=true as chain
     * settings data, then it clears the map and refills it with TIME_PERIOD and an all-classes
     * TRADING_CLASS, which is what the caller stores as defaults.
     */
    public final void putDefaults(PersistentStorage2 storage2, Map<String, String> map, String strikeNum, String timePeriod) {
        map.put("STRIKES", strikeNum); //strike num
        map.put("DISPLAY", String.valueOf(true));
        saveChainSettingsData(storage2, map);
        map.clear();
        map.put("TIME_PERIOD", timePeriod); //time period
        map.put("TRADING_CLASS", ChainSettingsRowData.ALL_CLASSES.id());//trading class
    }

    /**
     * Rebuilds the whole per-underlying map, replaces only this underlying's nested string and
     * writes the full encoding back, so other underlyings keep their settings.
     */
    public void saveUnderlyingSettings(PersistentStorage2 storage2, String underlying, Map<String, String> returnMap) {
        Map<String, String> map = byUnderlyingStore.toMap();
        StringStore settingsMap = new StringStore(Delimiters.PAIR_SEPARATOR);
        settingsMap.fromMap(returnMap);
        map.put(underlying, settingsMap.encode());
        byUnderlyingStore.fromMap(map);
        storage2.putString("chain_settings_by_underlying", byUnderlyingStore.encode());
    }

    public void saveCustomValues(PersistentStorage2 storage2, Map<String, String> returnMap) {
        customValuesStore.fromMap(returnMap);
        storage2.putString("chain_settings_custom_values", customValuesStore.encode());
    }

    public void saveChainSettingsData(PersistentStorage2 storage2, Map<String, String> returnMap) {
        dataStore.fromMap(returnMap);
        storage2.putString("chain_settings_data", dataStore.encode());
    }

}
