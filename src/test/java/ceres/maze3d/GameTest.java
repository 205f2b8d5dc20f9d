/*
 * Drives the game through Phone taps on a Robolectric MainActivity and checks Com.maze's position,
 * facing and steps, the saved files, the tones counted by ShadowToneGenerator and pixels of the
 * drawn screen. startOnTestMaze saves the test maze before Phone starts the activity, so onCreate
 * loads it instead of making a random one.
 */
package ceres.maze3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

/**
 * The taps, through MainActivity. Most start on MazeData3.makeTest's open box, saved as the game
 * saves a maze: start (0,0,0) facing Y+, walls behind, left and below.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	static final int RED = Color.rgb(220, 0, 0);

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Phone startOnTestMaze() {
		MazeData3 m = new MazeData3(4);
		m.makeTest();
		m.saveToFile(context());
		m.saveCurrent(context());
		return new Phone();
	}

	static void taps(Phone phone, String cells) {
		// An unknown cell name fails the assertion instead of doing nothing.
		for (String cell : cells.split(",")) assertTrue(phone.tap(cell));
	}

	/** "x,y,z facing steps" of the current maze. */
	static String where() {
		MazeData3 m = Com.maze;
		return m.currentX + "," + m.currentY + "," + m.currentZ + " " + m.getDirecStr(2) + " " + m.steps;
	}

	static int topRight(Phone phone) {
		int w = phone.screen.bitmap.getWidth();
		// Samples a pixel one twenty-fifth of the width in from the top-right corner; the tests
		// expect red there while the current cell is flagged and white otherwise.
		return phone.screen.bitmap.getPixel(w - w / 25, w / 25);
	}

	@Test
	public void freshStartMakesSavesAndShowsMaze() {
		Phone phone = new Phone();
		MazeData3 saved = MazeData3.createFromFile(context());
		assertEquals(Arrays.deepToString(Com.maze.data), Arrays.deepToString(saved.data));
		// With no saved maze, onCreate makes one; it is expected to start at (2,2,2), facing Y+,
		// with no steps.
		assertEquals("2,2,2 Y+ 0", where());
		assertEquals(Color.WHITE, topRight(phone));
	}

	@Test
	public void centreMovesForwardOrBeepsAtWall() {
		Phone phone = startOnTestMaze();
		taps(phone, "centre");
		// Forward from (0,0,0) facing Y+ reaches (0,1,0) and counts one step; loading the files
		// back shows the move was saved.
		assertEquals("0,1,0 Y+ 1", where());
		MazeData3 saved = MazeData3.createFromFile(context());
		saved.loadCurrent(context());
		assertEquals(1, saved.currentY);
		// back returns to (0,0,0) as step 2, left turns to X-, and centre then meets the left
		// wall: one tone, and the steps stay at 2.
		taps(phone, "back,left,centre");
		assertEquals("0,0,0 X- 2", where());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void backMovesBackOrBeepsAtWall() {
		Phone phone = startOnTestMaze();
		taps(phone, "centre,back");
		assertEquals("0,0,0 Y+ 2", where());
		taps(phone, "back");
		// A second back from the start meets the wall behind, so nothing moves and one tone plays.
		assertEquals("0,0,0 Y+ 2", where());
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void sideCellsTurn() {
		Phone phone = startOnTestMaze();
		String facing = "";
		for (String cell : new String[] {"left", "left", "up", "down", "down", "right"}) {
			taps(phone, cell);
			facing += Com.maze.getDirecStr(2) + Com.maze.getDirecStr(0) + Com.maze.getDirecStr(4) + " ";
		}
		// Each entry is getDirecStr(2), (0) and (4) after one tap: the first left brings X-
		// forward, the second brings Y-.
		assertEquals("X-Y+Z+ Y-X-Z+ Z+X-Y+ Y-X-Z+ Z-X-Y- X-Z+Y- ", facing);
	}

	@Test
	public void flagCellTogglesSavesAndShowsFlags() {
		Phone phone = startOnTestMaze();
		taps(phone, "flag");
		assertEquals(RED, topRight(phone));
		// The flag reaches the maze file at once, read back as a negative value of the start cell.
		assertTrue(MazeData3.createFromFile(context()).data[0][0][0] < 0);
		taps(phone, "centre,right,right");
		assertEquals(Color.WHITE, topRight(phone));
		int w = phone.screen.bitmap.getWidth();
		// After one step and two right turns the flagged start cell lies ahead and is drawn red at
		// the screen's centre.
		assertEquals(RED, phone.screen.bitmap.getPixel(w / 2, w / 2));
		taps(phone, "centre,flag");
		assertEquals(Color.WHITE, topRight(phone));
		// Tapping flag on a flagged cell clears it, and the saved cell loses the USER_FLAG bit.
		assertEquals(0, MazeData3.createFromFile(context()).data[0][0][0] & MazeData3.USER_FLAG);
	}

	@Test
	public void restartRestoresMazeFlagsAndLastMove() {
		Phone phone = startOnTestMaze();
		taps(phone, "right,centre,centre,flag,left");
		// The activity ends as the system ends it, and a new Phone makes onCreate load the maze
		// and the current position again.
		phone.controller.pause().stop().destroy();
		new Phone();
		// right faces X+, two steps reach (2,0,0), flag marks it; the expected facing is still X+
		// although left was tapped last.
		assertEquals("2,0,0 X+ 2", where());
		assertTrue(Com.maze.isFlag());
	}
}
