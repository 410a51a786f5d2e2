/*
 * Holds the name, package and icon URL of one promoted app, plus one static list that every caller
 * shares; getPackageId returns the packageName field.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One promoted app of the start screen's grid.
 */
public class AppItem {

	// One list shared by every screen that asks for it.
	private static final ArrayList<AppItem> appList = new ArrayList<AppItem>();

	private String appName;
	private String packageName;
	private String iconPath;

	/**
	 * Returns the list itself, so additions and clear() reach every holder of it.
	 */
	public static ArrayList<AppItem> getAppList() {
		return appList;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageId() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

}
