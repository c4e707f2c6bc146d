package unnamed;

/**
 * A state of a decoding grammar.
 */
public interface ParseState {

    boolean isEnd();

    ParseState start();
}
