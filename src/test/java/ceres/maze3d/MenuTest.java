/*
 * Covers the options menu and the end of a maze: Phone chooses items by title, and the guide tests
 * pause, leave or destroy the activity while MainView's walk thread runs, then wait for it with
 * Phone.finish. The maze made at start is random, so expected step counts come from
 * MazeData3Test.wayLength.
 */
package ceres.maze3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The options menu and the end of a maze, through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Asserts the goal dialog for that many steps and a new saved maze on its start cell. */
	static void assertGoalAndNewMaze(Phone phone, MazeData3 old, int steps) {
		// Phone.dialogText joins the title, message and button with " | ".
		assertEquals("Goal | You reached the exit in " + steps + " steps. | OK |", phone.dialogText());
		assertNotSame(old, Com.maze);
		assertEquals(Com.maze.startX + "," + Com.maze.startY + "," + Com.maze.startZ + " Y+ 0", GameTest.where());
		// One cell of the saved file matching the new maze shows that the new maze was saved.
		assertEquals(Com.maze.data[0][0][0], MazeData3.createFromFile(GameTest.context()).data[0][0][0]);
		assertFalse(phone.view.autoGuide);
	}

	@Test
	public void reachingTheExitTellsStepsAndStartsNewMaze() {
		Phone phone = GameTest.startOnTestMaze();
		MazeData3 old = Com.maze;
		// right faces X+, two steps, up, two steps, right, one step: the exit of the test maze in
		// five steps.
		GameTest.taps(phone, "right,centre,centre,up,centre,centre,right,centre");
		assertGoalAndNewMaze(phone, old, 5);
	}

	@Test
	public void guideWalksTheWayAndGoesOnWhereItWasStopped() throws Exception {
		Phone phone = new Phone();
		MazeData3 old = Com.maze;
		int way = MazeData3Test.wayLength(old);
		assertTrue(phone.menu("Guide"));
		while (old.steps == 0) Thread.sleep(5);
		// Chosen while the walk runs, Guide asks it to stop after its current step, so it ends
		// part of the way.
		phone.menu("Guide");
		phone.finish();
		assertFalse(old.finished);
		assertTrue(old.steps > 0 && old.steps < way);
		// Chosen again, the walk goes on from there, and the total equals the way length.
		phone.menu("Guide");
		phone.finish();
		assertTrue(old.finished);
		assertGoalAndNewMaze(phone, old, way);
	}

	@Test
	public void guideWalksOnWhenTheAppIsLeft() {
		Phone phone = new Phone();
		MazeData3 old = Com.maze;
		phone.menu("Guide");
		phone.leave();
		// Leaving stops the activity and destroys the surface but not the activity, so the walk
		// still reaches the exit.
		phone.finish();
		assertTrue(old.finished);
	}

	@Test
	public void guideStopsWhenTheAppIsClosed() {
		Phone phone = new Phone();
		MazeData3 old = Com.maze;
		phone.menu("Guide");
		phone.leave();
		// Destroying the activity sets stopReq, so the walk ends before the exit.
		phone.controller.destroy();
		phone.finish();
		assertFalse(old.finished);
	}

	@Test
	public void newMazeReplacesTheMazeAndEndsTheGuide() {
		Phone phone = GameTest.startOnTestMaze();
		MazeData3 old = Com.maze;
		// Set by hand so that New maze can be seen to clear it.
		phone.view.autoGuide = true;
		phone.menu("New maze");
		assertNotSame(old, Com.maze);
		assertEquals("2,2,2 Y+ 0", GameTest.where());
		assertEquals(2, MazeData3.createFromFile(GameTest.context()).startX);
		assertFalse(phone.view.autoGuide);
	}

	@Test
	public void textSwitchesTheOverlay() {
		Phone phone = new Phone();
		Bitmap shown = phone.screen.bitmap.copy(Bitmap.Config.ARGB_8888, false);
		phone.menu("Text");
		assertTrue(phone.view.noText);
		// Hiding the text changes the drawn screen; showing it again gives back the same pixels.
		assertFalse(shown.sameAs(phone.screen.bitmap));
		phone.menu("Text");
		assertTrue(shown.sameAs(phone.screen.bitmap));
	}

	@Test
	public void nameOpensTheSettingDialog() {
		Phone phone = new Phone();
		phone.menu("Name");
		assertTrue(phone.dialog() instanceof SettingDialog);
	}
}
