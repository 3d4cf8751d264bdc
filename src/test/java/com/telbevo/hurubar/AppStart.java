/*
 * Finds the launcher activity through the package manager, builds it with Robolectric and prints
 * its view tree. Each visible view with an id or text gets one line, indented under named parents.
 */
package com.telbevo.hurubar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would, under Robolectric, and prints what its first
 * screen shows. Run it with: mvn -q test -Dtest=AppStart (the plain test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		// With the LE feature on, the app starts as it would on a phone with Bluetooth LE.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity that answers the launcher intent is the one started.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
		System.out.println("Started " + screen.getName() + ", its screen shows:");
		print(activity.getWindow().getDecorView(), "");
	}

	private void print(View v, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view without an id gets an empty name; such views print only if they are text views.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView) {
			System.out.println(indent + id + " \"" + ((TextView) v).getText() + "\"" + (v.isSelected() ? " (selected)" : ""));
		} else if (!id.isEmpty()) {
			System.out.println(indent + id + (v.isSelected() ? " (selected)" : ""));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children go one step deeper only under a named view, so unnamed wrappers add no
				// indent.
				print(((ViewGroup) v).getChildAt(i), id.isEmpty() ? indent : indent + "  ");
			}
		}
	}
}
