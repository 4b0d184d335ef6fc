package contract;

/**
 * How the option wizard treats the chosen legs.
 */
public enum OptionsWizardMode {
    DO_NOT_ADD
}
