package unnamed;

/**
 * Whether a "what's new" entry still applies.
 */
public interface WhatsNewCondition {
    boolean isMet();
}
