package unnamed;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * An error whose message is a key in a resource bundle, formatted with arguments.
 */
public class BaseFormattedException extends Exception {

    private static final long serialVersionUID = 1L;

    public final String key;
    public final String bundle;
    public final Object[] args;

    public BaseFormattedException(String key, String bundle) {
        this(key, bundle, null);
    }

    public BaseFormattedException(String key, String bundle, Object[] args) {
        super(key);
        this.key = key;
        this.bundle = bundle;
        this.args = args;
    }

    /** The bundle's text for the key, formatted; the key itself when the bundle lacks it. */
    @Override
    public String getMessage() {
        String pattern;
        try {
            pattern = ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            pattern = key;
        }
        return args == null ? pattern : MessageFormat.format(pattern, args);
    }
}
