package stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the phone's screen, not the real thing: Robolectric's SurfaceView holder gives no
 * canvas from lockCanvas(), so this shadow's holder keeps the callbacks as Robolectric's does and
 * draws into a Bitmap of the surface's size, made when the surface changes. As on a phone, the
 * surface is locked from lockCanvas() to unlockCanvasAndPost(), so two threads never draw at
 * once, and lockCanvas() gives null once the surface is destroyed. Drawing is real with
 * graphicsMode=NATIVE (robolectric.properties).
 */
@Implements(SurfaceView.class)
public class ScreenShadow extends ShadowSurfaceView {
	final Screen screen = new Screen();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return screen;
	}

	public static class Screen extends FakeSurfaceHolder {
		public Bitmap bitmap;
		final ReentrantLock lock = new ReentrantLock();

		@Override
		public void emitSurfaceChanged(int format, int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			super.emitSurfaceChanged(format, width, height);
		}

		/** As the system does when the app is left: the callbacks are told, then the surface goes. */
		public void emitSurfaceDestroyed() {
			for (SurfaceHolder.Callback callback : getCallbacks()) callback.surfaceDestroyed(this);
			lock.lock();
			bitmap = null;
			lock.unlock();
		}

		@Override
		public Canvas lockCanvas() {
			lock.lock();
			if (bitmap != null) return new Canvas(bitmap);
			lock.unlock();
			return null;
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lock.unlock();
		}
	}
}
