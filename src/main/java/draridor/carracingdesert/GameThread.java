package draridor.carracingdesert;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/*
 * Game loop: draws the game on its surface at the rate the physics assume
 */
public class GameThread extends Thread {
	static final long FPS = 24; // Car.move gives each frame its share of a second's acceleration
	private GameSurface game;
	private volatile boolean running = false;

	public GameThread(GameSurface game) {
		this.game = game;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	@Override
	public void run() {
		// 1000 / 24 truncates to 41 ms a frame, a little faster than 24 frames a second.
		long frame_time = 1000 / FPS;
		SurfaceHolder holder = game.getHolder();
		while (running) {
			long start = System.currentTimeMillis();
			Canvas canvas = null;
			try {
				canvas = holder.lockCanvas();
				// Tests hold this same monitor to stop the loop between frames they draw
				// themselves.
				synchronized (holder) {
					game.onDraw(canvas);
				}
			} finally {
				if (canvas != null)
					holder.unlockCanvasAndPost(canvas);
			}
			long sleep = frame_time - (System.currentTimeMillis() - start);
			try {
				// An overrun frame still sleeps 10 ms.
				sleep(sleep > 0 ? sleep : 10);
			} catch (InterruptedException e) {
			}
		}
	}
}
