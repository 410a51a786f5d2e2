/*
 * Thin static wrappers over the context permission check and the activity's request and rationale
 * calls.
 */
package unnamed;

import android.app.Activity;

/**
 * Runtime permission calls of the screens; the answers arrive in onRequestPermissionsResult.
 */
public class PermissionUtils {

	public static int checkPermission(Activity activity, String permission) {
		return PermissionStatus.check(activity, permission);
	}

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// The code given here comes back with the answer, which lets one screen tell its requests
		// apart.
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

}
