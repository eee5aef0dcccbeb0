/*
 * Runs the app under Robolectric from its launcher entry and saves screenshots of up to five
 * consecutive screens. Each pass builds the activity named by the current intent, drains the main
 * looper, renders the window's decor view into a bitmap written as a numbered PNG, and advances
 * the looper three seconds so timed navigation can fire. It then takes the intent of the next
 * started activity; the loop ends when no activity was started or after screen 5.
 */
package com.letv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.letv.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a launcher would (run with mvn test -Dtest=StartApp): starts the server
 * stand-in, launches the manifest's launcher activity, follows each screen to the next one it
 * opens and writes a PNG of every screen reached to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		Context context = RuntimeEnvironment.getApplication();
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The cap of five keeps a chain of screens that keep opening new ones from looping without
		// end.
		for (int screen = 1; intent != null && screen <= 5; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			File png = new File(dir, screen + "-" + type.getSimpleName() + ".png");
			writePng(activity.getWindow().getDecorView(), png);
			System.out.println("screen " + screen + ": " + type.getName() + " -> " + png);
			// Robolectric's main looper only runs delayed posts when the test advances its clock,
			// so a screen that moves on after a pause needs this time to pass.
			shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void writePng(View view, File file) throws Exception {
		// The decor view must already have a size from setup(), because createBitmap rejects a
		// zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
