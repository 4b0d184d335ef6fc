package contract;

/**
 * How the option wizard treats the chosen legs.
 */
public enum OptionsWizardMode {
    DO_NOT_ADD,
    /**
     * The chosen legs take the place of the option chain's.
     */
    REPLACE_OPTION_CHAIN
}
