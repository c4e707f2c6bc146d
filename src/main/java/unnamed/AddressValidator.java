package unnamed;

import android.widget.AutoCompleteTextView;

/**
 * Checks the addresses typed into a recipient field: a token is valid when it holds a well-formed
 * address; an invalid one is cleared from the field.
 */
public class AddressValidator implements AutoCompleteTextView.Validator {

    @Override
    public boolean isValid(CharSequence text) {
        ContactPair[] pairs = ContactPair.parseList(text.toString());
        return pairs.length > 0 && ContactPair.isValidAddress(pairs[0].getAddress());
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }
}
