/*
 * A ClickableSpan that turns a tap on linked text into an accessibility action: onClick puts
 * spanId into a Bundle and asks the stored node to perform actionCode with it.
 */
package unnamed;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibleSpan extends ClickableSpan {

    public final int spanId;
    public final AccessibilityNodeInfoCompat listener;
    public final int actionCode;

    public AccessibleSpan(int spanId,
                          AccessibilityNodeInfoCompat listener,
                          int actionCode) {
        this.spanId = spanId;
        this.listener = listener;
        this.actionCode = actionCode;
    }

    @Override
    public void onClick(View widget) {
        Bundle args = new Bundle();
        // The id goes under a fixed key, so whatever handles the action must look it up by that
        // same name.
        args.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.performAction(actionCode, args);
    }
}
