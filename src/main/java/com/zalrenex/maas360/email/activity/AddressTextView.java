package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.zalrenex.maas360.android.pim.R;


public class AddressTextView extends MultiAutoCompleteTextView {

    public boolean valid = true;
    public final AddressValidator validator = new AddressValidator();

    public AddressTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The wrapper is installed once through super. The overridden setValidator only swaps its
        // delegate, so the wrapper always runs first.
        super.setValidator(validator);
    }

    // Use a different validator class so that we can make sure that whatever
    // validator gets set, we get called first and we call the delegate
    public class AddressValidator implements Validator {
        public Validator delegate = null;

        public void setDelegate(Validator delegate) {
            this.delegate = delegate;
        }

        @Override
        public CharSequence fixText(CharSequence text) {
            // fixText is reached only for tokens the delegate rejects. It records the failure and
            // leaves the text unchanged.
            valid = false;
            return text;
        }

        @Override
        public boolean isValid(CharSequence text) {
            // With no delegate set, every token counts as valid.
            return (delegate != null) ? delegate.isValid(text) : true;
        }
    }

    public final void showError(boolean error){
        if (error) {
            setError(getContext().getString(R.string.message_compose_error_invalid_email));
        } else {
            setError(null);
        }
    }

    @Override
    public void performValidation() {
        valid = true;
        // performValidation will call fixText if invalid, which sets
        // valid = false
        super.performValidation();
        // The error is cleared as well as set, so a corrected field loses its old error.
        showError(!valid);
    }

    @Override
    public void setValidator(Validator validator) {
        this.validator.setDelegate(validator);
    }
}
