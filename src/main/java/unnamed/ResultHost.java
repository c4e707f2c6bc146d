package unnamed;

import android.content.Intent;

/**
 * What starts a screen for a result on behalf of a redirect (an activity or a fragment).
 */
public interface ResultHost {

    void startActivityForResult(Intent intent, int requestCode);
}
