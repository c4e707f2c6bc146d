package unnamed;

/**
 * Read-only accessors that return a label and a target as strings.
 */
public interface TargetHolder extends BaseInterface {
   String getLabel();
   String getTarget();
}
