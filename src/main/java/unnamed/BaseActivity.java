package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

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

    @Override
    public void onDestroy() {
        onActivityDestroy();
        super.onDestroy();
    }

    /**
     * Releases what the screen set up; the base holds nothing.
     */
    public void onActivityDestroy() {
    }

    /**
     * A view of the screen's layout, by id.
     */
    public View findChildView(int id) {
        return findViewById(id);
    }

    /**
     * A fragment of the screen, by the id of its view.
     */
    public Fragment findChildFragment(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }
}
