package crypto;

/**
 * Where the user is asked to clarify a contract.
 */
public enum ContractClarificationOrigin {
    POSITION
}
