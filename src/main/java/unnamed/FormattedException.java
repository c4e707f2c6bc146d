/*
 * Passes a message key, a bundle and optional arguments straight to the base exception.
 */
package unnamed;

public class FormattedException extends BaseFormattedException {

    public FormattedException(String key, String bundle) {
        super(key, bundle);
    }

    public FormattedException(String key, String bundle, Object[] args) {
        super(key, bundle, args);
    }
}
