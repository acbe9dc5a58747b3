package draridor.carracingdesert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/*
 * Starts the app on its host, Robolectric standing in for Android: `mvn -q test -Dtest=Start`.
 * It does the launcher's part only: starts the manifest's launcher activity and prints what it shows;
 * then, as a user, it touches Play and holds gas, and prints the race's speed, distance and points.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Sounds have no length under Robolectric until they are given one.
		GameTest.giveSoundsMediaInfo();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the manifest's launch intent, so a change of launcher activity
		// needs no change here.
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(context.getString(R.string.app_name) + ": " + activity.getClass().getSimpleName() + " started");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

		// the user touches Play, then holds gas for three seconds while the game loop draws the race
		GameTest.touchPlay(activity);
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		GameSurface game = MainActivity.game;
		GameTest.touch(game, MotionEvent.ACTION_DOWN, game.width - 20, game.height - 20);
		for (int second = 1; second <= 3; second++) {
			// Real time passes; the game loop's own thread moves the race meanwhile.
			Thread.sleep(1000);
			// Speed prints as v × 4.9 and distance as s / 20: a v of 10 prints 49 km/H, and an s
			// of 2000 prints 100 m.
			System.out.println(second + " s: " + (int) (game.player.v * 4.9) + " km/H, " + game.getDistance() / 20 + " m, "
					+ ReflectionHelpers.getStaticField(GameSurface.class, "total_point") + " points, " + game.cars.size() + " cars about");
		}
	}

	private static void print(View view, String indent) {
		// Only ids whose top byte is 0x7f are the app's resources with entry names; generated and
		// framework ids print none.
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String shown = view.getVisibility() == View.VISIBLE ? "shown" : view.getVisibility() == View.GONE ? "gone" : "invisible";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text + " " + shown + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
