/*
 * Checks MazeData3 on its own: generated mazes are searched breadth-first through checkMove, turns
 * are checked through direcMapping, and a save and load round trip is compared field by field.
 * wayLength overwrites currentX, currentY and currentZ while searching and calls toStart at the
 * end, so it leaves the maze on its start cell.
 */
package ceres.maze3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MazeData3Test {
	/** Cell steps by direction code: X+, X-, Y+, Y-, Z+, Z-. */
	static final int STEP[][] = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};

	/**
	 * Steps from the start out through the exit, found by a breadth-first search over checkMove;
	 * asserts that every cell is reached, that the passages form a tree and that there is one exit.
	 */
	static int wayLength(MazeData3 m) {
		// dist is indexed [z][y][x] like MazeData3.data, with -1 for cells not yet reached;
		// reached starts at 1 for the start cell.
		int n = m.sizeX, dist[][][] = new int[n][n][n], reached = 1, openings = 0, exits = 0, way = -1;
		for (int[][] plane : dist) for (int[] row : plane) Arrays.fill(row, -1);
		dist[m.startZ][m.startY][m.startX] = 0;
		ArrayDeque<int[]> queue = new ArrayDeque<>();
		queue.add(new int[] {m.startX, m.startY, m.startZ});
		while (!queue.isEmpty()) {
			int c[] = queue.poll(), next = dist[c[2]][c[1]][c[0]] + 1;
			for (int d = 0; d < 6; d++) {
				// checkMove asks about the current cell, so the maze is placed on cell c before
				// each direction.
				m.currentX = c[0];
				m.currentY = c[1];
				m.currentZ = c[2];
				if (!m.checkMove(d)) continue;
				// Every inner passage is counted once from each of its two cells, the exit once
				// from inside.
				openings++;
				int x = c[0] + STEP[d][0], y = c[1] + STEP[d][1], z = c[2] + STEP[d][2];
				// A passage leading out of the cube is the exit; way is its distance, the number
				// of steps needed to walk out.
				if (x < 0 || y < 0 || z < 0 || x >= n || y >= n || z >= n) {
					exits++;
					way = next;
				} else if (dist[z][y][x] < 0) {
					dist[z][y][x] = next;
					reached++;
					queue.add(new int[] {x, y, z});
				}
			}
		}
		m.toStart();
		assertEquals(n * n * n, reached);
		// A tree over n³ cells has n³-1 passages, each seen twice, plus one exit: for n=4 that is
		// 2*63+1=127.
		assertEquals(2 * (n * n * n - 1) + 1, openings);
		assertEquals(1, exits);
		return way;
	}

	@Test
	public void makeMazexGivesOneConnectedMazeWithOneExitAndOnlyTheWayUnmarked() {
		// The test runs over twenty generated mazes, not one.
		for (int i = 0; i < 20; i++) {
			MazeData3 m = new MazeData3(MainActivity.MAZE_SIZE);
			m.makeMazex();
			int way = wayLength(m), unmarked = 0;
			for (int z = 0; z < m.sizeZ; z++) for (int y = 0; y < m.sizeY; y++) for (int x = 0; x < m.sizeX; x++) {
				if ((m.data[z][y][x] & MazeData3.REACH) == 0) unmarked++;
			}
			// The path from start to the exit cell holds way cells (way-1 moves inside, then the
			// step out), and exactly that many cells must lack REACH.
			assertEquals(way, unmarked);
		}
	}

	@Test
	public void turnsKeepOppositesPairedAndTurnToFacesTheDirection() {
		MazeData3 m = new MazeData3(4);
		m.toStart();
		for (int d = 0; d < 6; d++) {
			// Turning up and left first makes each turnTo start from a different orientation.
			m.turnUp();
			m.turnLeft();
			m.turnTo(d);
			// After turnTo(d) the direction faced forward, held at DIREC_Y_P, is d.
			assertEquals(d, m.direcMapping[MazeData3.DIREC_Y_P]);
			// Codes pair up as 0/1, 2/3 and 4/5, so XOR 1 gives the opposite; every turn must keep
			// each opposite pair together.
			for (int i = 0; i < 6; i += 2) assertEquals(m.direcMapping[i] ^ 1, m.direcMapping[i + 1]);
		}
		m.toStart();
		for (int i = 0; i < 4; i++) m.turnRight();
		// Four right turns make a full circle and must give back the identity mapping.
		assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, m.direcMapping);
	}

	@Test
	public void saveAndLoadKeepMazeAndCurrent() {
		Context context = RuntimeEnvironment.getApplication();
		MazeData3 m = new MazeData3(4);
		m.makeMazex();
		// A flag, a turn and 300 steps make the saved state differ from a fresh one, so the round
		// trip is checked on values that are not defaults.
		m.changeFlag();
		m.turnDown();
		m.steps = 300;
		m.saveToFile(context);
		m.saveCurrent(context);
		MazeData3 loaded = MazeData3.createFromFile(context);
		assertEquals(true, loaded.loadCurrent(context));
		assertEquals(Arrays.deepToString(m.data), Arrays.deepToString(loaded.data));
		assertArrayEquals(new int[] {m.startX, m.startY, m.startZ, m.currentX, m.currentY, m.currentZ, 300},
				new int[] {loaded.startX, loaded.startY, loaded.startZ, loaded.currentX, loaded.currentY, loaded.currentZ, loaded.steps});
		assertArrayEquals(m.direcMapping, loaded.direcMapping);
	}
}
