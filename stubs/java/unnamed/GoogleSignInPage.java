/*
 * Stands in for Google's sign-in page (https://accounts.google.com/o/oauth2/auth), which can't be had here. Opened
 * as the browser for an authorization request, it answers as the page does when access is not granted: it sends
 * the user back to the request's redirect URI with error=access_denied and the request's state, and with no
 * authorization code, so no token can be had from it. Tests register it as the browser, as installing one would.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInPage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri request = getIntent().getData();
        Uri.Builder answer = Uri.parse(request.getQueryParameter("redirect_uri")).buildUpon()
                .appendQueryParameter("error", "access_denied")
                .appendQueryParameter("error_description", "Access was not granted");
        String state = request.getQueryParameter("state");
        if (state != null) {
            answer.appendQueryParameter("state", state);
        }
        startActivity(new Intent(Intent.ACTION_VIEW, answer.build()).addCategory(Intent.CATEGORY_BROWSABLE));
        finish();
    }
}
