package unnamed;

/**
 * The states of a grammar: which one it starts in and which one ends it.
 */
public interface StateMarker
{
    boolean isEndState();

    Enum<?> getInitialState();
}
