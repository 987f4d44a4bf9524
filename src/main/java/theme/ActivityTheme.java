package theme;

import android.app.Activity;

/**
 * Theme step of the main screen's first start. The activity already runs with the manifest's
 * AppTheme and no dynamic colours exist in the material library used here, so nothing is changed.
 */
public class ActivityTheme {

	public static void apply(Activity activity) {
	}
}
