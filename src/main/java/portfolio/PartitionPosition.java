package portfolio;

/**
 * One account's slice of a position.
 */
public class PartitionPosition extends Position {
    private Position m_source;

    public void setSource(Position source) {
        m_source = source;
        update(source.valuesCopy());
    }

    @Override
    public Position getPosition() {
        return m_source;
    }

    @Override
    public boolean isPartitionRow() {
        return true;
    }
}
