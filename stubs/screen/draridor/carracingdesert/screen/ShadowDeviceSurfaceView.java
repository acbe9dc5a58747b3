/*
 * Stand-in for the device's screen under a SurfaceView, for Robolectric (tests and the start): not part of the app.
 * Robolectric's own SurfaceView holder draws nowhere and never calls its callbacks. This one does what a device
 * does: it gives a Canvas over a Bitmap the size of the view, calls surfaceCreated once the view is laid out
 * and surfaceDestroyed when the view is detached.
 */
package draridor.carracingdesert.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

@Implements(SurfaceView.class)
public class ShadowDeviceSurfaceView extends ShadowView {
	private final Screen screen = new Screen();

	@Implementation
	protected SurfaceHolder getHolder() {
		return screen;
	}

	@Implementation
	protected void onAttachedToWindow() {
		// posted: the view is laid out, and so has its size, before the surface exists
		realView.post(() -> {
			for (SurfaceHolder.Callback callback : screen.callbacks)
				callback.surfaceCreated(screen);
		});
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback callback : screen.callbacks)
			callback.surfaceDestroyed(screen);
	}

	/** The surface: a Bitmap the size of the view. */
	public class Screen implements SurfaceHolder {
		final List<Callback> callbacks = new CopyOnWriteArrayList<>();
		private Bitmap frame;

		@Override
		public synchronized Canvas lockCanvas() {
			if (frame == null || frame.getWidth() != realView.getWidth() || frame.getHeight() != realView.getHeight())
				frame = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(frame);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}

		@Override
		public void addCallback(Callback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
