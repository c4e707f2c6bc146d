package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so that screens and their fragments share the
 * support fragment manager and action bar.
 */
public class BaseActivity2 extends AppCompatActivity {
}
