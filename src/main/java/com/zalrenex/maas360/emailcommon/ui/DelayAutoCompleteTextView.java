/*
 * Debounces autocomplete filtering: each filter request from AutoCompleteTextView is posted to a
 * handler with a delay, and a still-pending request is dropped when a new one arrives, so only the
 * last text in the delay window is filtered. An optional progress bar is shown when a request is
 * queued and hidden when filtering completes. When the editor info has no hint, the hint of an
 * enclosing TextInputLayout is passed to the input method.
 */
package com.zalrenex.maas360.emailcommon.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.google.android.material.textfield.TextInputLayout;

public class DelayAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Delay in milliseconds between the latest filter request and the real filtering.
     */
    public int autoCompleteDelay = 1000;
    public ProgressBar loadingIndicator;

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Walks up the parents until one is not a View, taking the hint of the first
        // TextInputLayout found.
        if (connection != null && outAttrs.hintText == null) {
            for (ViewParent recursiveParent = getParent();
                    recursiveParent instanceof View;
                    recursiveParent = recursiveParent.getParent()) {
                if (recursiveParent instanceof TextInputLayout) {
                    outAttrs.hintText = ((TextInputLayout)recursiveParent).getHint();
                    break;
                }
            }
        }
        return connection;
    }

    // Runs the actual filtering once the delay has passed
    public final Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the superclass filtering directly; calling the override here would only queue
            // the request again.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence)msg.obj, msg.arg1);
        }
    };

    @Override
    public void onFilterComplete(int count) {
        if(loadingIndicator!=null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public void performFiltering(CharSequence charSequence, int keyCode) {
        if(loadingIndicator!=null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Dropping the pending message first means typing "a", "ab", "abc" within 1000 ms filters
        // only "abc".
        filterHandler.removeMessages(100);
        filterHandler.sendMessageDelayed(filterHandler.obtainMessage(100, charSequence), autoCompleteDelay);
    }

    public DelayAutoCompleteTextView(final Context context, final AttributeSet attributeSet) {
            super(context, attributeSet);
    }

    public void setAutoCompleteDelay(final int autoCompleteDelay) {
        this.autoCompleteDelay = autoCompleteDelay;
    }

    public void setLoadingIndicator(final ProgressBar progressBar) {
        this.loadingIndicator = progressBar;
    }
}
