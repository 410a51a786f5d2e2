package unnamed;

import android.app.Activity;

/**
 * Base of the app's screens that show the shared dialogs.
 */
public class BaseActivity extends Activity {
}
