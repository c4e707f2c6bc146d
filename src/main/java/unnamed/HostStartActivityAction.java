/*
 * Redirect action that launches a stored intent for a result through the given host, using the
 * request code fixed at construction. If the intent is null, redirect does nothing.
 */
package unnamed;

import android.content.Intent;

public final class HostStartActivityAction extends IntentRedirect {
    public final Intent intent;
    public final ResultHost host;
    private final int requestCode;

    public HostStartActivityAction(Intent intent, ResultHost host, int requestCode) {
        super();
        this.intent = intent;
        this.host = host;
        this.requestCode = requestCode;
    }

    @Override
    public final void redirect() {
        Intent intent = this.intent;
        if(intent != null) {
            this.host.startActivityForResult(intent, this.requestCode);
        }
    }
}
