/*
 * Tests that FileUpload sends the race picture to the server named by the system property
 * carracingdesert.server, with the device's ANDROID_ID as the u= query, and then opens that
 * server's result page. When nothing listens at that address, it should log the failure and stay
 * on the race. Each test starts from reset static state and has already touched Play, so
 * MainActivity.game exists. The property is cleared afterwards so no later test inherits a server
 * address.
 */
package draridor.carracingdesert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;

import draridor.carracingdesert.server.UploadServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Bitmap.compress writes a real PNG
public class FileUploadTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Bitmap picture;

	@Before
	public void race() {
		GameTest.newProcess();
		// Set before the activity is built; the tests expect this id as the key the server keeps
		// the picture under and as the u= value of the opened page.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device42");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Play creates MainActivity.game and moves page to 1, which the failure test expects to
		// remain 1.
		GameTest.touchPlay(activity);
		// The picture is a plain 80x48 fill, so the test can decode the uploaded bytes and compare
		// the size.
		picture = Bitmap.createBitmap(80, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(214, 175, 142));
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
		System.clearProperty("carracingdesert.server");
	}

	@Test
	public void uploadKeepsThePictureAndOpensTheResultPage() throws Exception {
		UploadServer server = new UploadServer();
		try {
			System.setProperty("carracingdesert.server", server.address());
			// Nothing waits after this call, so the assertions rely on the upload and the page
			// start having finished by the time the constructor returns.
			new FileUpload(MainActivity.game, picture);

			byte[] png = server.picture("device42");
			assertNotNull(png);
			Bitmap held = BitmapFactory.decodeByteArray(png, 0, png.length);
			assertEquals(80, held.getWidth());
			assertEquals(48, held.getHeight());
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(server.address() + "/ucarracing/index.php?u=device42", page.getDataString());
			// A page of 0 after a successful upload, against 1 on failure, is how the test tells
			// that the race page was left.
			assertEquals(0, MainActivity.page);
		} finally {
			server.stop();
		}
	}

	@Test
	public void unreachableServerIsLoggedAndOpensNoPage() throws Exception {
		int port;
		// Binding port 0 asks the system for a free port; the socket is closed straight away so
		// nothing listens there and the connection is refused.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty("carracingdesert.server", "http://localhost:" + port);
		new FileUpload(MainActivity.game, picture);

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, MainActivity.page);
		// The failure shows only in the UPLOAD log, whose message must carry the exception's class
		// name.
		assertTrue(ShadowLog.getLogsForTag("UPLOAD").stream().anyMatch(log -> log.msg.contains("ConnectException")));
	}
}
