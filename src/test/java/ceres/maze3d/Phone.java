package ceres.maze3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.ScreenShadow;

/**
 * Works the game under Robolectric as a phone does: starts MainActivity, gives MainView a square
 * surface, taps the 3x3 cells, chooses menu items and works the open dialog.
 */
class Phone {
	/** The 3x3 cells, row by row; the top-left and bottom-right corners do nothing. */
	static final String CELLS[] = {"", "up", "flag", "left", "centre", "right", "back", "down", ""};

	ActivityController<MainActivity> controller;
	MainActivity activity;
	MainView view;
	ScreenShadow.Screen screen;

	Phone() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.mainView;
		screen = (ScreenShadow.Screen)view.getHolder();
		// As the system does: the surface is created, then sized to the view's width.
		for (SurfaceHolder.Callback callback : screen.getCallbacks()) callback.surfaceCreated(screen);
		screen.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getWidth());
		idle();
	}

	/** Taps a cell by its name; false when there is no such cell. */
	boolean tap(String cell) {
		int i = Arrays.asList(CELLS).indexOf(cell);
		if (i < 0 || cell.isEmpty()) return false;
		float w = screen.bitmap.getWidth(), x = w * (i % 3 * 0.4f + 0.1f), y = w * (i / 3 * 0.4f + 0.1f);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		finish();
		return true;
	}

	/** Chooses an options menu item by its title; false when there is none. */
	boolean menu(String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				idle();
				return true;
			}
		}
		return false;
	}

	/** The open dialog, or null. */
	Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Types into the open dialog's text field. */
	boolean type(String text) {
		View field = find(dialog(), EditText.class, null);
		if (field == null) return false;
		((EditText)field).setText(text);
		return true;
	}

	/** Presses the open dialog's button with that label. */
	boolean press(String label) {
		View button = find(dialog(), Button.class, label);
		if (button == null) return false;
		button.performClick();
		finish();
		return true;
	}

	/** Texts of the open dialog's views, or "". */
	String dialogText() {
		StringBuilder s = new StringBuilder();
		if (dialog() != null) texts(dialog().getWindow().getDecorView(), s);
		return s.toString().trim();
	}

	/** Leaves the app as the Home key does: the Activity stops and its surface is destroyed. */
	void leave() {
		controller.pause().stop();
		screen.emitSurfaceDestroyed();
	}

	/** Lets the running move or guided walk finish and the main looper run. */
	void finish() {
		for (long end = System.currentTimeMillis() + 20000; view.runcode > 0; ) {
			if (System.currentTimeMillis() > end) throw new AssertionError("the move thread did not end");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View find(Dialog dialog, Class<?> type, String text) {
		return dialog == null ? null : find(dialog.getWindow().getDecorView(), type, text);
	}

	static View find(View v, Class<?> type, String text) {
		if (type.isInstance(v) && v.isShown() && (text == null || ((TextView)v).getText().toString().equals(text))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				View found = find(((ViewGroup)v).getChildAt(i), type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void texts(View v, StringBuilder s) {
		if (v instanceof TextView && v.isShown() && ((TextView)v).length() > 0) s.append(((TextView)v).getText()).append(" | ");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) texts(((ViewGroup)v).getChildAt(i), s);
		}
	}
}
