package unnamed;

import android.os.Bundle;

/**
 * Base of the screens that set themselves up in onActivityCreate, after the activity is created.
 */
public class BaseActivity extends HookedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onActivityCreate(savedInstanceState);
    }

    /**
     * Sets up the screen; the base has nothing to set up.
     */
    public void onActivityCreate(Bundle savedInstanceState) {
    }
}
