package com.zalrenex.maas360.email.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.zalrenex.maas360.androidinternal.android.ex.chips.RecipientEditTextView;

/**
 * RecipientEditTextView whose validator can be replaced after construction: the base class keeps a
 * delegating validator and setValidator only changes its delegate.
 */

public class ChipsAddressTextView extends RecipientEditTextView {
    public final DelegatingValidator delegateValidator = new DelegatingValidator();

    public ChipsAddressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to the base class directly, because the override below would only change the
        // delegate.
        super.setValidator(delegateValidator);
    }

    @Override
    public void setValidator(AutoCompleteTextView.Validator validator) {
        // Later callers replace only the delegate, so the base class keeps delegateValidator.
        delegateValidator.setDelegate(validator);
    }

    public class DelegatingValidator implements AutoCompleteTextView.Validator {
        // accepts every text while no delegate is set
        public AutoCompleteTextView.Validator delegate = null;

        public void setDelegate(AutoCompleteTextView.Validator validator) {
            this.delegate = validator;
        }

        @Override
        public boolean isValid(CharSequence text) {
            return delegate != null ? delegate.isValid(text) : true;
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            // Returns the text unchanged, whether or not a delegate is set.
            return invalidText;
        }
    }

}
