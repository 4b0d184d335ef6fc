/*
 * Numbers the protocol features a login may announce, one Integer constant per feature and nothing
 * else, with a last id for the feature sent only on condition.
 */
package login;

/**
 * The ids of the protocol features a login announces to the server.
 */
public class LoginFeatures {
    /**
     * Each constant holds the number of its suffix, so FEATURE_01 is 1 and FEATURE_42 is 42; the
     * names say nothing more of the feature, and changing a value changes the id it stands for.
     */
    public static final Integer FEATURE_01 = 1;
    public static final Integer FEATURE_02 = 2;
    public static final Integer FEATURE_03 = 3;
    public static final Integer FEATURE_04 = 4;
    /**
     * Being Integer rather than int, these are not compile-time constants: callers read them at
     * run time instead of inlining the value, and they cannot serve as case labels in a switch.
     */
    public static final Integer FEATURE_05 = 5;
    public static final Integer FEATURE_06 = 6;
    public static final Integer FEATURE_07 = 7;
    public static final Integer FEATURE_08 = 8;
    public static final Integer FEATURE_09 = 9;
    public static final Integer FEATURE_10 = 10;
    public static final Integer FEATURE_11 = 11;
    public static final Integer FEATURE_12 = 12;
    public static final Integer FEATURE_13 = 13;
    public static final Integer FEATURE_14 = 14;
    /**
     * The values autobox through Integer.valueOf, and every one lies in the cached range of -128
     * to 127, so the same instance is returned each time; equals is still the comparison that
     * holds for any Integer.
     */
    public static final Integer FEATURE_15 = 15;
    public static final Integer FEATURE_16 = 16;
    public static final Integer FEATURE_17 = 17;
    public static final Integer FEATURE_18 = 18;
    public static final Integer FEATURE_19 = 19;
    public static final Integer FEATURE_20 = 20;
    public static final Integer FEATURE_21 = 21;
    public static final Integer FEATURE_22 = 22;
    public static final Integer FEATURE_23 = 23;
    public static final Integer FEATURE_24 = 24;
    public static final Integer FEATURE_25 = 25;
    public static final Integer FEATURE_26 = 26;
    public static final Integer FEATURE_27 = 27;
    public static final Integer FEATURE_28 = 28;
    public static final Integer FEATURE_29 = 29;
    public static final Integer FEATURE_30 = 30;
    public static final Integer FEATURE_31 = 31;
    public static final Integer FEATURE_32 = 32;
    public static final Integer FEATURE_33 = 33;
    public static final Integer FEATURE_34 = 34;
    public static final Integer FEATURE_35 = 35;
    public static final Integer FEATURE_36 = 36;
    public static final Integer FEATURE_37 = 37;
    public static final Integer FEATURE_38 = 38;
    public static final Integer FEATURE_39 = 39;
    /**
     * The ids run from 1 to 80 without gaps or repeats, and CONDITIONAL_FEATURE continues at 81,
     * so no two constants here share a value.
     */
    public static final Integer FEATURE_40 = 40;
    public static final Integer FEATURE_41 = 41;
    public static final Integer FEATURE_42 = 42;
    public static final Integer FEATURE_43 = 43;
    public static final Integer FEATURE_44 = 44;
    public static final Integer FEATURE_45 = 45;
    public static final Integer FEATURE_46 = 46;
    public static final Integer FEATURE_47 = 47;
    public static final Integer FEATURE_48 = 48;
    public static final Integer FEATURE_49 = 49;
    public static final Integer FEATURE_50 = 50;
    public static final Integer FEATURE_51 = 51;
    public static final Integer FEATURE_52 = 52;
    public static final Integer FEATURE_53 = 53;
    public static final Integer FEATURE_54 = 54;
    public static final Integer FEATURE_55 = 55;
    public static final Integer FEATURE_56 = 56;
    public static final Integer FEATURE_57 = 57;
    public static final Integer FEATURE_58 = 58;
    public static final Integer FEATURE_59 = 59;
    public static final Integer FEATURE_60 = 60;
    public static final Integer FEATURE_61 = 61;
    public static final Integer FEATURE_62 = 62;
    public static final Integer FEATURE_63 = 63;
    public static final Integer FEATURE_64 = 64;
    public static final Integer FEATURE_65 = 65;
    public static final Integer FEATURE_66 = 66;
    public static final Integer FEATURE_67 = 67;
    public static final Integer FEATURE_68 = 68;
    public static final Integer FEATURE_69 = 69;
    public static final Integer FEATURE_70 = 70;
    public static final Integer FEATURE_71 = 71;
    public static final Integer FEATURE_72 = 72;
    public static final Integer FEATURE_73 = 73;
    public static final Integer FEATURE_74 = 74;
    public static final Integer FEATURE_75 = 75;
    public static final Integer FEATURE_76 = 76;
    public static final Integer FEATURE_77 = 77;
    public static final Integer FEATURE_78 = 78;
    public static final Integer FEATURE_79 = 79;
    /**
     * The last of the unmarked ids; the one constant after it is the only one the class marks as
     * announced only when the account supports it.
     */
    public static final Integer FEATURE_80 = 80;
    /**
     * Announced only when the account supports it.
     */
    public static final Integer CONDITIONAL_FEATURE = 81;
}
