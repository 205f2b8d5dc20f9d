package ceres.maze3d;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The start command (see README): plays the game as a phone does, with the actions given in
 * -Dplay, separated by commas: a cell to tap (centre, left, right, up, down, back, flag), a menu
 * title (TITLE@MS lets MS ms pass instead of waiting for a guided walk to end), type:TEXT into the
 * open dialog, the label of a dialog's button, or restart. Prints the state after each action and
 * writes the screen to target/screen.png. Not a test: the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	static int tones;

	@Test
	public void play() throws Exception {
		Phone phone = new Phone();
		print(phone, "start");
		String play = System.getProperty("play", "");
		for (String action : play.isEmpty() ? new String[0] : play.split(",")) {
			String name = action.split("@")[0];
			boolean done;
			if (action.equals("restart")) {
				phone.leave();
				phone.controller.destroy();
				phone.finish();
				phone = new Phone();
				done = true;
			} else if (action.startsWith("type:")) {
				done = phone.type(action.substring(5));
			} else {
				done = phone.tap(action) || phone.menu(name) || phone.press(action);
			}
			if (!done) {
				System.out.println(action + ": nothing to do that with");
			} else if (name.equals(action)) {
				phone.finish();
			} else {
				Thread.sleep(Long.parseLong(action.split("@")[1]));
			}
			print(phone, action);
		}
		phone.finish();
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			phone.screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	static void print(Phone phone, String action) {
		MazeData3 maze = Com.maze;
		String s = String.format("%s: (%+d,%+d,%+d) facing %s, %d steps", action, maze.currentX - maze.startX,
				maze.currentY - maze.startY, maze.currentZ - maze.startZ, maze.getDirecStr(2), maze.steps);
		if (ShadowToneGenerator.getPlayedTones().size() > tones) s += ", beep";
		tones = ShadowToneGenerator.getPlayedTones().size();
		String dialog = phone.dialogText();
		System.out.println(dialog.isEmpty() ? s : s + ", dialog: " + dialog);
	}
}
