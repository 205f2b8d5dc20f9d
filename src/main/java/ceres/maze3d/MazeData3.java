/*
 * Holds a 3D maze as a grid of bit-flag bytes, together with random generation, dead-end filling,
 * the player's position and facing, wall lookups for drawing, and saving to app-private files.
 * makeMazex runs the whole build: clear and makeInit prepare a fully walled grid, then makeMaze
 * repeats makeStep to carve passages outward from the centre. An exit is then cut on the outer
 * shell, and putStones marks dead ends with REACH. Movement methods turn viewer-relative moves
 * into absolute directions through direcMapping, check walls with checkMove and update
 * currentX/Y/Z. Each turn rebuilds direcMapping and then calls setDrawParam, so the drawWall and
 * drawExit lookups follow the new facing.
 */
package ceres.maze3d;

import android.content.Context;
import android.util.Log;

import ceres.mylib.FileUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

// 迷路データ
// 	Y軸が上下のイメージ．Z軸は奥行き，手前に向かって+
//	X軸の右が+
public class MazeData3 {

	/**
	 * Each cell stores only the face on its minus side of each axis: WALL_X in cell (x,y,z) closes
	 * the face between x-1 and x. A move to X+ therefore reads cell x+1, and the extra layer at
	 * index sizeX holds the outer +X faces. WALL_Y and WALL_Z follow the same rule.
	 */
	static final byte WALL_X = 1;	// 壁 Xが+の方向
	static final byte WALL_Y = 2;	// 壁 Yが+の方向
	static final byte WALL_Z = 4;	// 壁 Zが+の方向
	/**
	 * During generation this marks cells already joined to the maze; clearReach wipes it, and
	 * putStones then reuses it to mark stoned dead ends.
	 */
	static final byte REACH =8;	// 到達済みの印
	/**
	 * Each exit bit is its wall bit times 0x10 (1→0x10, 2→0x20, 4→0x40); drawExitX/Y/Z rely on
	 * that to derive the exit mask from maskX/Y/Z.
	 */
	static final byte EXIT_X = 0x10;	// X方向に出口
	static final byte EXIT_Y = 0x20;	// Y方向に出口
	static final byte EXIT_Z = 0x40;	// Z方向に出口

	/**
	 * This is the sign bit of the byte, so it needs the cast, and flagged cells print as negative
	 * values in dumpLog.
	 */
	static final byte USER_FLAG = (byte)0x80;	// ユーザ用フラグ

	/**
	 * Even values are plus directions and odd values are minus, in the same order as direcStrs.
	 * The same numbers index direcMapping as viewer-relative directions and fill it as absolute
	 * ones.
	 */
	static final int DIREC_X_P = 0;
	static final int DIREC_X_M = 1;
	static final int DIREC_Y_P = 2;
	static final int DIREC_Y_M = 3;
	static final int DIREC_Z_P = 4;
	static final int DIREC_Z_M = 5;

	// turnTo の戻り値
	static final int TURN_RIGHT = 1;
	static final int TURN_LEFT = 2;
	static final int TURN_UP = 3;
	static final int TURN_DOWN = 4;
	static final int TURN_U = 5;

	static final String direcStrs[] = { "X+", "X-" , "Y+", "Y-", "Z+","Z-" };

	/**
	 * Indexed [z][y][x] and one longer than the size on every axis, so the outer plus-side faces
	 * have a cell to live in.
	 */
	public byte [][][] data;
	public int sizeX;
	public int sizeY;
	public int sizeZ;
	/**
	 * The player's absolute cell; moveStep can take a coordinate to -1 or to the size when the
	 * player leaves the grid, and that also sets finished.
	 */
	public int currentX;
	public int currentY;
	public int currentZ;
	public int steps;

	public int startX;
	public int startY;
	public int startZ;

	/**
	 * Each id is z*sizeY*sizeX + y*sizeX + x; only the first activeCount entries are live.
	 */
	int activePoints[];	// ids of active points
	/**
	 * The index is a viewer-relative direction (Y_P forward, X_P right, Z_P up) and the value is
	 * the absolute direction it currently points to; toStart sets the identity mapping.
	 */
	public int [] direcMapping = new int [6];	// 進行方向マッピング
	int activeCount;
	/**
	 * Counts cells not yet reached during generation; makeMaze stops when it reaches zero.
	 */
	int remainCount;
	public boolean finished;
	/**
	 * The first letter names the absolute coordinate the shift is added to, and the second names
	 * the viewer axis whose wall lookup uses it; setDrawParam sets a shift to 1 when that viewer
	 * axis maps to a minus direction.
	 */
	public int shiftxx = 0;	// x座標壁表示ずらし量
	public int shiftxy = 0;	// y座標壁表示ずらし量
	public int shiftxz = 0;	// Z座標壁表示ずらし量
	public int shiftyx = 0;	// x座標壁表示ずらし量
	public int shiftyy = 0;	// y座標壁表示ずらし量
	public int shiftyz = 0;	// Z座標壁表示ずらし量
	public int shiftzx = 0;	// x座標壁表示ずらし量
	public int shiftzy = 0;	// y座標壁表示ずらし量
	public int shiftzz = 0;	// Z座標壁表示ずらし量
	/**
	 * The wall bit that the viewer's X, Y or Z axis maps to, set by setDrawParam.
	 */
	public int maskX;	// Xの壁
	public int maskY;	// Yの壁
	public int maskZ;	// Zの壁

	public MazeData3(int size)
	{
		sizeX = size;
		sizeY = size;
		sizeZ = size;
		// 外枠もつくるので１大きい
		data = new byte[size + 1][size + 1][size + 1];
	}

	/**
	 * Arguments come in X, Y, Z order, but the array is allocated Z-first to match the [z][y][x]
	 * indexing.
	 */
	public MazeData3(int sizeX, int sizeY, int sizeZ)
	{
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		// 外枠もつくるので１大きい
		data = new byte[sizeZ + 1][sizeY + 1][sizeX + 1];
	}

	public void clear() {
	  for (int z=0; z<=sizeZ; z++) {
	    for (int y=0; y<=sizeY; y++) {
			for (int x=0; x<=sizeX; x++) {
			  data[z][y][x] = 0;
			}
		}
	  }

	}

	/**
	 * Keeps walls and exits and drops only the visit marks, so putStones starts from a grid where
	 * only its own marks count.
	 */
	public void clearReach() {
	  for (int z=0; z<=sizeZ; z++) {
	    for (int y=0; y<=sizeY; y++) {
		  for (int x=0; x<=sizeX; x++) {
		    data[z][y][x] &= ~REACH;
		  }
		}
	  }

	}

	/**
	 * Every interior cell starts with all three minus-side walls. In the extra layer only the wall
	 * facing the interior is kept: at x==sizeX only WALL_X remains, as the +X face of cell
	 * sizeX-1, and cells where two indexes equal the size end up as 0. Generation is then seeded
	 * at the centre cell (2,2,2 for size 5), which also becomes the start.
	 */
	public void makeInit() {
		for(int z=0; z<=sizeZ; z++) {
		  for(int y=0; y<=sizeY; y++) {
		    for(int x=0; x<=sizeX; x++) {
				data[z][y][x] = WALL_X | WALL_Y | WALL_Z;
				// 外枠は消さない 
				if (x==sizeX) {
				  data[z][y][x] &= ~(WALL_Y | WALL_Z);
				}
				if (y==sizeY) {
				  data[z][y][x] &= ~(WALL_X | WALL_Z);
				}
				if (z==sizeZ) {
				  data[z][y][x] &= ~(WALL_X | WALL_Y);
				}
			}
		  }
		}
		// A cell is added only at the moment it is first reached, so each cell is added at most
		// once and one slot per interior cell is enough.
		activePoints = new int [sizeX * sizeY * sizeZ];
		activeCount = 0;
		int x = sizeX/2;
		int y = sizeY/2;
		int z = sizeZ/2;
		addActive(x,y,z);
		// 開始位置に印を付ける
		data[z][y][x] |= REACH;
		// Minus one for the seed cell, which is already marked.
		remainCount = sizeZ * sizeX * sizeY - 1;
		startX = x;
		startY = y;
		startZ = z;
	}

	public void toStart()
	{
		currentX = startX;
		currentY = startY;
		currentZ = startZ;
		for(int i=0; i<6; i++) {
			direcMapping[i] = i;
		}
		steps = 0;
		setDrawParam();
	}

	/**
	 * Runs one step of a growing-tree carve: it picks a random active cell, lists its unvisited
	 * interior neighbours, knocks down the shared wall to one of them at random, and marks that
	 * neighbour reached.
	 */
	public void makeStep()
	{
		if (activeCount == 0) {
			Log.w("makeStep", "No active points!");
			return;
		}

		int xWork[] = new int [6];
		int count = 0;
		int idx = (int)(Math.random() * activeCount);
		int ptr = activePoints[idx];
		// Decodes the id written by addActive; with all sizes 4, id 57 gives x=57%4=1,
		// y=57/4%4=14%4=2 and z=57/16=3.
		int x = ptr % sizeX;
		int y = ptr / sizeX % sizeY;
		int z = ptr / (sizeX * sizeY);
		// The bounds stop at size-1, so the frame layer is never carved or marked here.
		if (x > 0 && (data[z][y][x-1] & REACH) == 0) {
			xWork[count++] = DIREC_X_M;
		}
		if (x < sizeX-1 && (data[z][y][x+1] & REACH) == 0) {
			xWork[count++] = DIREC_X_P;
		}
		if (y > 0 && (data[z][y-1][x] & REACH) == 0) {
			xWork[count++] = DIREC_Y_M;
		}
		if (y < sizeY-1 && (data[z][y+1][x] & REACH) == 0) {
			xWork[count++] = DIREC_Y_P;
		}
		if (z > 0 && (data[z-1][y][x] & REACH) == 0) {
			xWork[count++] = DIREC_Z_M;
		}
		if (z < sizeZ-1 && (data[z+1][y][x] & REACH) == 0) {
			xWork[count++] = DIREC_Z_P;
		}
		// A cell with nothing left to carve is dropped now, so later picks do not land on it
		// again.
		if (count == 0) {
			// アクティブな点はもう参照しない
			removeActiveIdx(idx);
			return;
		}
		int direc;
		// With a single candidate, the cell will have no unvisited neighbour after this step, so
		// it is removed now instead of on a later pick.
		if (count == 1) {
			direc =  xWork[0];
			// アクティブな点はもう参照しない
			removeActiveIdx(idx);
		} else {
			direc = xWork[(int)(Math.random() * count)];
		}
		// Moving minus clears the bit on the current cell, and moving plus clears it on the
		// neighbour, following the minus-side storage rule.
		switch (direc) {
		case DIREC_X_M: 
			data[z][y][x] &= ~WALL_X;
			x--;
			break;
		case DIREC_X_P:
			data[z][y][x+1] &= ~WALL_X;
			x++;
			break;
		case DIREC_Y_M:
			data[z][y][x] &= ~WALL_Y;
			y--;
			break;
		case DIREC_Y_P:
			data[z][y+1][x] &= ~WALL_Y;
			y++;
			break;
		case DIREC_Z_M:
			data[z][y][x] &= ~WALL_Z;
			z--;
			break;
		case DIREC_Z_P:
			data[z+1][y][x] &= ~WALL_Z;
			z++;
			break;
		}
		// まだ掘れる方向があるならアクティブ点に登録する
		if(checkActive(x, y, z))  
			addActive(x, y, z);

		data[z][y][x] |= REACH;
		Log.d("make","Add reach:"+x+y+z);
		remainCount--;
	}

	void addActive(int idx)
	{
		activePoints[activeCount++] = idx;
	}

	void addActive(int x, int y, int z)
	{
		addActive(z * sizeY * sizeX + y * sizeX + x);
	}

	/**
	 * Fills the gap with the last live entry, so removal takes constant time and the order of
	 * entries is not kept.
	 */
	void removeActiveIdx(int idx)
	{
		if (idx < activeCount -1) {
			activePoints[idx] = activePoints[activeCount - 1];
		}
		activeCount--;
	}

	/**
	 * Returns true if any of the up to six interior neighbours lacks REACH; these are the same
	 * tests makeStep uses, without collecting the directions.
	 */
	boolean checkActive(int x, int y, int z)
	{
		if (x > 0 && (data[z][y][x-1] & REACH) == 0) {
			return true;
		}
		if (x < sizeX-1 && (data[z][y][x+1] & REACH) == 0) {
			return true;
		}
		if (y > 0 && (data[z][y-1][x] & REACH) == 0) {
			return true;
		}
		if (y < sizeY-1 && (data[z][y+1][x] & REACH) == 0) {
			return true;
		}
		if (z > 0 && (data[z-1][y][x] & REACH) == 0) {
			return true;
		}
		if (z < sizeZ-1 && (data[z+1][y][x] & REACH) == 0) {
			return true;
		}
		return false;
	}

  /**
   * Each makeStep either reaches one cell or removes one active entry, and entries are only added
   * when a cell is reached, so the loop ends.
   */
  public void makeMaze()
	{
		Log.d("Making","Start");
		for (;;) {
			if (remainCount <= 0) {
				break;
			}
			if (activeCount == 0) {
				Log.w("Making", "No active points?");
				break;
			}
			makeStep();
		
		}
		Log.d("Making","Finish");
	}

	// 迷路作成
	public void makeMazex()
	{
		// Order matters here: makeInit expects the cleared grid, and clearReach must follow
		// carving so putStones starts with no marks. putStones runs last, after the exit exists,
		// because checkStop counts an opened outer face as a way out.
		clear();
		makeInit();
		makeMaze();
		// 下準備
		clearReach();
		toStart();
		// 出口作成
		int x = (int)(Math.random() * 2) * (sizeX-1);
		int y = (int)(Math.random() * 2) * (sizeY-1);
		int z = (int)(Math.random() * 2) * (sizeZ-1);
		Log.d("Exit", x+","+y+","+z);
		int direc = (int)(Math.random() * 3);
		Log.d("Exit", "Direc="+direc);
		switch (direc) {
		case 0: // X
			// デフォルトの情報で位置指定しているので
			// プラスの方の壁にする
			if (x > 0) {
				// The plus-side face of cell size-1 is stored in the frame cell at index size, so
				// the index moves there; for example, sizeX 5 with x 4 clears WALL_X of
				// data[z][y][5].
				x++;
			}
			data[z][y][x] &= ~WALL_X;
			data[z][y][x] |= EXIT_X;
			break;
		case 1: // Y
			if (y > 0) {
				y++;
			}
			data[z][y][x] &= ~WALL_Y;
			data[z][y][x] |= EXIT_Y;
			break;
		case 2: // Z
			if (z > 0) {
				z++;
			}
			data[z][y][x] &= ~WALL_Z;
			data[z][y][x] |= EXIT_Z;
			break;
		}
		putStones();
	}

	// テスト用の迷路作成
	public void makeTest()
	{
	  // Builds a fixed layout that closes every outer face of the box, walls in cell (1,1,1) on
	  // all six sides, and opens exits on both Y faces of column (sizeX/2, sizeZ/2). Index 2 needs
	  // every size to be at least 2, and the start is the origin.
	  int x;
	  int y;
	  int z;
		clear();
		for (x=0; x<sizeX; x++) {
		  for (y=0; y<sizeY; y++) {
		    data[0][y][x] |=  WALL_Z;
		    data[sizeZ][y][x] |=  WALL_Z;
		  }
		}
		for (y=0; y<sizeY; y++) {
		  for (z=0; z<sizeZ; z++) {
		    data[z][y][0] |=  WALL_X;
		    data[z][y][sizeX] |=  WALL_X;
		  }
		}
		for (z=0; z<sizeZ; z++) {
		  for (x=0; x<sizeX; x++) {
		    data[z][0][x] |=  WALL_Y;
		    data[z][sizeY][x] |=  WALL_Y;
		  }
		}
		  x = 1;
		  y = 1;
		  z = 1;
		  data[z][y][x] |=  WALL_X | WALL_Y | WALL_Z;

		  data[z][y][2] |=  WALL_X;
		  data[z][2][x] |=  WALL_Y;
		  data[2][y][x] |=  WALL_Z;
		// 出口作成
		  x = sizeX/2;
		  y = sizeY;
		  z = sizeZ/2;
		  // デフォルトの情報で位置指定しているので
		  // プラスの方の壁にする
		  data[z][y][x] &= ~WALL_Y;
		  data[z][y][x] |= EXIT_Y;
		  y = 0;
		  data[z][y][x] &= ~WALL_Y;
		  data[z][y][x] |= EXIT_Y;
			startX = 0;
			startY = 0;
			startZ = 0;
		setDrawParam();
		toStart();

	}

	/**
	 * Reads the wall between the current cell and its neighbour: minus directions test the current
	 * cell's own bit, plus directions test the neighbour's bit, and an unknown value counts as
	 * open. The current cell must lie inside the grid, because a coordinate of -1 would index out
	 * of range.
	 */
	public boolean checkMove(int direc)
	{
		boolean result = true;
		switch (direc) {
		case DIREC_X_M: 
			if ((data[currentZ][currentY][currentX] & WALL_X) != 0) {
				result = false;
			}
			break;
		case DIREC_X_P:
			if ((data[currentZ][currentY][currentX+1] & WALL_X) != 0) {
				result = false;
			}
			break;
		case DIREC_Y_M:
			if ((data[currentZ][currentY][currentX] & WALL_Y) != 0) {
				result = false;
			}
			break;
		case DIREC_Y_P:
			if ((data[currentZ][currentY+1][currentX] & WALL_Y) != 0) {
				result = false;
			}
			break;
		case DIREC_Z_M:
			if ((data[currentZ][currentY][currentX] & WALL_Z) != 0) {
				result = false;
			}
			break;
		case DIREC_Z_P:
			if ((data[currentZ+1][currentY][currentX] & WALL_Z) != 0) {
				result = false;
			}
			break;
		}
		return result;
	}

	/**
	 * Returns the name of the absolute direction a viewer-relative direction points to, e.g. "X+"
	 * for forward after one turnRight from the start.
	 */
	public String getDirecStr(int direc)
	{
		return direcStrs[direcMapping[direc]];
	}

	/**
	 * Repeats whole passes because stoning cells can leave other cells as dead ends, and stops
	 * when a pass places nothing.
	 */
	public void  putStones()
	{
		for(;;) {
			if (putStone2() == 0) {
					return;
			}
		}
	}

	/**
	 * Scans interior cells only, starts a walk from every cell not yet marked, and returns the
	 * total number of moves those walks made.
	 */
	public int  putStone2()
	{
		int result = 0;
		Log.d("Resolve","(2) start");
		Log.d("Resolve","CurrentX,Y,Z="+currentX+","+currentY+","+currentZ);
	  for (int z=0; z<sizeZ; z++) {
	    for (int y=0; y<sizeY; y++) {
		  for (int x=0; x<sizeX; x++) {
		  	if ((data[z][y][x] & REACH) == 0) {
			        Log.d("Resolve","call resove1 x,y,x="+x+","+y+","+z);
				int wrk = putStone1(x,y,z);
				if (wrk > 0) {
					result += wrk;
					Log.d("Resolve","(1) return="+wrk);
				}
			}
		  }
		}
	  }
	  Log.d("Resolve","(2) count="+result);

	  return result;
	}
	/**
	 * From (x,y,z), the walk keeps stoning a cell that has exactly one open way and stepping
	 * through it. It stops when checkStop reports a branch (6) or no way (-1), or when the start
	 * cell is reached. The count covers only stones followed by a move, so a cell stoned in the -1
	 * case is not counted.
	 */
	public int  putStone1(int x, int y, int z)
	{
		int result = 0; // 置いた数を返す

		 // スタート位置を通り抜けてはいけない
		while(!(( x == startX) && (y == startY) &&
		   (z == startZ))) 
		{
			int ret = checkStop(x,y,z);
			if (ret < 0 || ret > 5) {	// error/no action
				break;
			}
			switch(ret) {
			case DIREC_X_M:
				x--;
				break;
			case DIREC_X_P:
				x++;
				break;
			case DIREC_Y_M:
				y--;
				break;
			case DIREC_Y_P:
				y++;
				break;
			case DIREC_Z_M:
				z--;
				break;
			case DIREC_Z_P:
				z++;
				break;
			default:
				break;
			}
			result++;
		}
		return result;
	}

	/**
	 * Counts the open faces of the cell that lead to a cell without REACH; an opened face on the
	 * outer minus side counts as a way out, and frame cells never carry REACH, so an opened outer
	 * plus face counts too. Returns the direction when there is exactly one, 6 as soon as a second
	 * is found (leaving the cell unmarked), and -1 when there is none; in the two non-6 cases the
	 * cell is stoned with REACH.
	 */
	public int checkStop(int x, int y, int z) {
		int xwork;
		int count=0;
		int ret=-1;

		xwork = -1;
		if ((data[z][y][x] & WALL_X) == 0) {	// X-
			if (x == 0) {
				xwork = DIREC_X_M;	// 外枠
			} else if ((data[z][y][x-1] & REACH) == 0) {
				xwork = DIREC_X_M;
			}
			if (count > 0 && xwork >= 0) {	// 2本以上から出ている
			    return 6;
			}
			if (xwork >= 0) {
			    ret = xwork;
			    count++;
			}
		}
		xwork = -1;
		if ((data[z][y][x] & WALL_Y) == 0) {	// Y-
			if (y == 0) {
				xwork = DIREC_Y_M;	// 外枠
			} else if ((data[z][y-1][x] & REACH) == 0) {
				xwork = DIREC_Y_M;
			}
			if (count > 0 && xwork >= 0) {	// 2本以上から出ている
			    return 6;
			}
			if (xwork >= 0) {
			    ret = xwork;
			    count++;
			}
		}
		xwork = -1;
		if ((data[z][y][x] & WALL_Z) == 0) {	// Z-
			if (z == 0) {
				xwork = DIREC_Z_M;	// 外枠
			} else if ((data[z-1][y][x] & REACH) == 0) {
				xwork = DIREC_Z_M;
			}
			if (count > 0 && xwork >= 0) {	// 2本以上から出ている
			    return 6;
			}
			if (xwork >= 0) {
			    ret = xwork;
			    count++;
			}
		}
		xwork = -1;
		// No x==sizeX case is needed on the plus side, since x+1 stays inside the array for
		// interior cells.
		if ((data[z][y][x+1] & WALL_X) == 0) {	// X+
			if ((data[z][y][x+1] & REACH) == 0) {
				xwork = DIREC_X_P;
			}
			if (count > 0 && xwork >= 0) {	// 2本以上から出ている
			    return 6;
			}
			if (xwork >= 0) {
			    ret = xwork;
			    count++;
			}
		}
		xwork = -1;
		if ((data[z][y+1][x] & WALL_Y) == 0) {	// Y+
			if ((data[z][y+1][x] & REACH) == 0) {
				xwork = DIREC_Y_P;
			}
			if (count > 0 && xwork >= 0) {	// 2本以上から出ている
			    return 6;
			}
			if (xwork >= 0) {
			    ret = xwork;
			    count++;
			}
		}
		xwork = -1;
		if ((data[z+1][y][x] & WALL_Z) == 0) {	// Z+
			if ((data[z+1][y][x] & REACH) == 0) {
				xwork = DIREC_Z_P;
			}
			if (count > 0 && xwork >= 0) {	// 2本以上から出ている
			    return 6;
			}
			if (xwork >= 0) {
			    ret = xwork;
			    count++;
			}
		}

		// 石を置く
		data[z][y][x] |= REACH;
		return ret;
	}

	/**
	 * The new forward is the old right and the new right is the old back, while up and down stay.
	 * From the start mapping, forward becomes X+ and right becomes Y-.
	 */
	public void turnRight() {
		int [] newMap = {direcMapping[DIREC_Y_M], direcMapping[DIREC_Y_P], 
			direcMapping[DIREC_X_P], direcMapping[DIREC_X_M], 
			direcMapping[DIREC_Z_P], direcMapping[DIREC_Z_M]};
		for(int i=0; i<6; i++) {
			direcMapping[i] = newMap[i];
		}
		setDrawParam();
	}


	/**
	 * The new forward is the old left and the new right is the old forward, while up and down
	 * stay.
	 */
	public void turnLeft() {
		int [] newMap = {direcMapping[DIREC_Y_P], direcMapping[DIREC_Y_M], 
			direcMapping[DIREC_X_M], direcMapping[DIREC_X_P],
		       	direcMapping[DIREC_Z_P], direcMapping[DIREC_Z_M]};
		for(int i=0; i<6; i++) {
			direcMapping[i] = newMap[i];
		}
		setDrawParam();
	}

	/**
	 * The new forward is the old up, the new up is the old back and the new down is the old
	 * forward, while left and right stay.
	 */
	public void turnUp() {
		int [] newMap = {direcMapping[DIREC_X_P], direcMapping[DIREC_X_M], 
			direcMapping[DIREC_Z_P], direcMapping[DIREC_Z_M],
		       	direcMapping[DIREC_Y_M], direcMapping[DIREC_Y_P]};
		for(int i=0; i<6; i++) {
			direcMapping[i] = newMap[i];
		}
		setDrawParam();
	}

	/**
	 * The new forward is the old down, the new up is the old forward and the new down is the old
	 * back, while left and right stay.
	 */
	public void turnDown() {
		int [] newMap = {direcMapping[DIREC_X_P], direcMapping[DIREC_X_M], 
			direcMapping[DIREC_Z_M], direcMapping[DIREC_Z_P],
		       	direcMapping[DIREC_Y_P], direcMapping[DIREC_Y_M]};
		for(int i=0; i<6; i++) {
			direcMapping[i] = newMap[i];
		}
		setDrawParam();
	}

	// Z+(Down)ベースで回転位置を見る
	public int turnTo(int direc) {
		// Turns so that the absolute direction direc becomes forward: back needs two right turns,
		// and the other directions need one turn each. If direc is already forward, nothing turns
		// and 0 is returned.
		int result = 0;
		if (direc == direcMapping[DIREC_Y_M]) {
			turnRight();
			turnRight();
			result = TURN_U;
		} else if (direc == direcMapping[DIREC_X_P]) {
			turnRight();
			result = TURN_RIGHT;
		} else if (direc == direcMapping[DIREC_X_M]) {
			turnLeft();
			result = TURN_LEFT;
		} else if (direc == direcMapping[DIREC_Z_P]) {
			turnUp();	// ベースが下なのでアップ
			result = TURN_UP;
		} else if (direc == direcMapping[DIREC_Z_M]) {
			turnDown();	// ベースが下なのでダウン
			result = TURN_DOWN;
		}
		return result;
	}
		
	public boolean checkForward() {
		int direc = direcMapping[DIREC_Y_P];
		return checkMove(direc);
	}

	/**
	 * Each go method maps its viewer-relative direction to an absolute one and moves only if
	 * checkMove finds no wall; steps is not changed here.
	 */
	public void goForword(boolean steplock) {
		int direc = direcMapping[DIREC_Y_P];
		if (checkMove(direc)) {
			moveStep(direc);
		}
	}

	public boolean checkBack() {
		int direc = direcMapping[DIREC_Y_M];
		return checkMove(direc);
	}

	public void goBack(boolean steplock) {
		int direc = direcMapping[DIREC_Y_M];
		if (checkMove(direc)) {
			moveStep(direc);
		}
	}

	public void goRight(boolean steplock) {
		int direc = direcMapping[DIREC_X_P];
		if (checkMove(direc)) {
			moveStep(direc);
		}
	}

	public void goLeft(boolean steplock) {
		int direc = direcMapping[DIREC_X_M];
		if (checkMove(direc)) {
			moveStep(direc);
		}
	}

	public void goUp(boolean steplock) {
		int direc = direcMapping[DIREC_Z_P];
		if (checkMove(direc)) {
			moveStep(direc);
		}
	}

	public void goDown(boolean steplock) {
		int direc = direcMapping[DIREC_Z_M];
		if (checkMove(direc)) {
			moveStep(direc);
		}
	}


	/**
	 * Updates the position without checking walls, so callers check first; finished is set as soon
	 * as a coordinate leaves 0..size-1.
	 */
	public void moveStep(int direc) {
		switch (direc) {
		case DIREC_X_P:
			currentX++;
			if(currentX >= sizeX) 
				finished = true;
			break;
		case DIREC_X_M:
			currentX--;
			if(currentX < 0) 
				finished = true;
			break;
		case DIREC_Y_P:
			currentY++;
			if(currentY >= sizeY) 
				finished = true;
			break;
		case DIREC_Y_M:
			currentY--;
			if(currentY < 0) 
				finished = true;
			break;
		case DIREC_Z_P:
			currentZ++;
			if(currentZ >= sizeZ) 
				finished = true;
			break;
		case DIREC_Z_M:
			currentZ--;
			if(currentZ < 0) 
				finished = true;
			break;
		}
		Log.d("Move Step", "pos="+currentX+","+currentY+","+currentZ+",finished="+finished);
	}

	// フラグ操作
	public void changeFlag() {
		// XOR toggles the mark, so calling this twice restores the cell.
		data[currentZ][currentY][currentX] ^= USER_FLAG;
	}

	public boolean isFlag() {
		Log.d("isFlag","start:"+currentX+","+currentY+","+currentZ);
		return (data[currentZ][currentY][currentX] & USER_FLAG) != 0;
	}
	/**
	 * Looks one cell forward, ignoring walls; a position outside the interior gives false.
	 */
	public boolean isFlagNext() {
		int x = currentX;
		int y = currentY;
		int z = currentZ;
		int direc = direcMapping[DIREC_Y_P];
		switch (direc) {
		case DIREC_X_P:
			x++;
			if(x >= sizeX) 
				return false;
			break;
		case DIREC_X_M:
			x--;
			if(x < 0) 
				return false;
			break;
		case DIREC_Y_P:
			y++;
			if(y >= sizeY) 
				return false;
			break;
		case DIREC_Y_M:
			y--;
			if(y < 0) 
				return false;
			break;
		case DIREC_Z_P:
			z++;
			if(z >= sizeZ) 
				return false;
			break;
		case DIREC_Z_M:
			z--;
			if(z < 0) 
				return false;
			break;
		}
		if ((data[z][y][x] & USER_FLAG) != 0)
			return true;
		return false;
	}



	// 壁表示用
	public void setDrawParam() {
		// All shifts are zeroed first because the switches below set at most one shift per viewer
		// axis.
		shiftxx = 0;
		shiftxy = 0;
		shiftxz = 0;
		shiftyx = 0;
		shiftyy = 0;
		shiftyz = 0;
		shiftzx = 0;
		shiftzy = 0;
		shiftzz = 0;
		// The viewer's right takes the wall bit of the absolute axis it maps to. For a minus
		// direction, the lookup moves one cell along that axis, because each cell stores only its
		// minus-side face. After one turnRight, right maps to Y-, which gives maskX = WALL_Y and
		// shiftyx = 1.
		switch(direcMapping[DIREC_X_P]) {
		case DIREC_X_P:
			maskX = WALL_X;
			break;
		case DIREC_X_M:
			maskX = WALL_X;
			shiftxx = 1;
			break;
		case DIREC_Y_P:
			maskX = WALL_Y;
			break;
		case DIREC_Y_M:
			maskX = WALL_Y;
			shiftyx = 1;
			break;
		case DIREC_Z_P:
			maskX = WALL_Z;
			break;
		case DIREC_Z_M:
			maskX = WALL_Z;
			shiftzx = 1;
			break;
		default:
			maskX = 0;
			break;
		}
		// The same mapping applies for the forward axis.
		switch(direcMapping[DIREC_Y_P]) {
		case DIREC_X_P:
			maskY = WALL_X;
			break;
		case DIREC_X_M:
			maskY = WALL_X;
			shiftxy = 1;
			break;
		case DIREC_Y_P:
			maskY = WALL_Y;
			break;
		case DIREC_Y_M:
			maskY = WALL_Y;
			shiftyy = 1;
			break;
		case DIREC_Z_P:
			maskY = WALL_Z;
			break;
		case DIREC_Z_M:
			maskY = WALL_Z;
			shiftzy = 1;
			break;
		default:
			maskY = 0;
			break;
		}
		// The same mapping applies for the up axis.
		switch(direcMapping[DIREC_Z_P]) {
		case DIREC_X_P:
			maskZ = WALL_X;
			break;
		case DIREC_X_M:
			maskZ = WALL_X;
			shiftxz = 1;
			break;
		case DIREC_Y_P:
			maskZ = WALL_Y;
			break;
		case DIREC_Y_M:
			maskZ = WALL_Y;
			shiftyz = 1;
			break;
		case DIREC_Z_P:
			maskZ = WALL_Z;
			break;
		case DIREC_Z_M:
			maskZ = WALL_Z;
			shiftzz = 1;
			break;
		default:
			maskZ = 0;
			break;
		}
	}

	/**
	 * Tests the wall bit mapped to the viewer's X axis at the shifted cell. Coordinates up to the
	 * size are allowed so frame cells can be read, and anything outside the array gives false.
	 */
	public boolean drawWallX(int xbase, int ybase, int zbase) {
		int x = xbase + shiftxx;
		int y = ybase + shiftyx;
		int z = zbase + shiftzx;
		if( x < 0 || x > sizeX || 
			y < 0 || y > sizeY || 
			z < 0 || z > sizeZ )
				return false;
		return (data[z][y][x] & maskX) != 0;
	}

	public boolean drawWallY(int xbase, int ybase, int zbase)  {
		int x = xbase + shiftxy;
		int y = ybase + shiftyy;
		int z = zbase + shiftzy;
		if( x < 0 || x > sizeX || 
			y < 0 || y > sizeY || 
			z < 0 || z > sizeZ )
				return false;
		return (data[z][y][x] & maskY) != 0;
	}

	public boolean drawWallZ(int xbase, int ybase, int zbase)  {
		int x = xbase + shiftxz;
		int y = ybase + shiftyz;
		int z = zbase + shiftzz;
		if( x < 0 || x > sizeX || 
			y < 0 || y > sizeY || 
			z < 0 || z > sizeZ )
				return false;
		return (data[z][y][x] & maskZ) != 0;
	}

	public boolean drawExitX(int xbase, int ybase, int zbase) {
		int x = xbase + shiftxx;
		int y = ybase + shiftyx;
		int z = zbase + shiftzx;
		if( x < 0 || x > sizeX || 
			y < 0 || y > sizeY || 
			z < 0 || z > sizeZ )
				return false;
		// Multiplying maskX by 0x10 turns the wall bit into the matching exit bit, e.g. WALL_Y 2
		// into EXIT_Y 0x20.
		return (data[z][y][x] & (maskX * 0x10)) != 0;
	}

	public boolean drawExitY(int xbase, int ybase, int zbase)  {
		int x = xbase + shiftxy;
		int y = ybase + shiftyy;
		int z = zbase + shiftzy;
		if( x < 0 || x > sizeX || 
			y < 0 || y > sizeY || 
			z < 0 || z > sizeZ )
				return false;
		return (data[z][y][x] & (maskY * 0x10)) != 0;
	}

	public boolean drawExitZ(int xbase, int ybase, int zbase)  {
		int x = xbase + shiftxz;
		int y = ybase + shiftyz;
		int z = zbase + shiftzz;
		if( x < 0 || x > sizeX || 
			y < 0 || y > sizeY || 
			z < 0 || z > sizeZ )
				return false;
		return (data[z][y][x] & (maskZ * 0x10)) != 0;
	}

    /**
     * Reads the layout written by saveToFile: three size bytes, three start bytes, then
     * (sizeZ+1)*(sizeY+1) rows of sizeX+1 cell bytes. Position and facing are not in this file,
     * and any exception is logged and gives null.
     */
    static MazeData3 createFromFile(Context context) {

		try (FileInputStream in = context.openFileInput("maze.dat")) {
			int sizeX = in.read();
			int sizeY = in.read();
			int sizeZ = in.read();
			MazeData3 mazeData = new MazeData3(sizeX, sizeY, sizeZ);
			mazeData.startX = in.read();
			mazeData.startY = in.read();
			mazeData.startZ = in.read();
			for (int z=0; z<mazeData.sizeZ + 1; z++) {
				for (int y=0; y<mazeData.sizeY + 1; y++) {
					in.read(mazeData.data[z][y]);
				}
			}
			return mazeData;

		} catch(Exception e) {
            Log.w("loadData", e.toString());
        }
		return null;

	}

	boolean saveToFile(Context context) {
		// write(int) keeps only the low eight bits, so sizes and start coordinates round-trip only
		// up to 255.
		try (OutputStream out = context.openFileOutput("maze.dat", Context.MODE_PRIVATE)) {
			out.write(sizeX);
			out.write(sizeY);
			out.write(sizeZ);
			out.write(startX);
			out.write(startY);
			out.write(startZ);
			for (int z=0; z<sizeZ + 1; z++) {
				for (int y=0; y<sizeY + 1; y++) {
					out.write(data[z][y]);
				}
			}
			return true;

		} catch(IOException e) {
            Log.w("saveData", e.toString());
        }
		return false;
	}

    /**
     * Reads the fields in the order saveCurrent writes them, then rebuilds the draw parameters
     * from the restored mapping, since those are not stored.
     */
    public boolean loadCurrent(Context context) {
		try (FileInputStream in = context.openFileInput("current")) {
			steps = FileUtil.readInt(in);
			currentX = in.read();
			currentY = in.read();
			currentZ = in.read();
			for (int i=0; i<6; i++) {
				direcMapping[i] = in.read();
			}
			setDrawParam();
			return true;

		} catch(IOException e) {
            Log.w("saveData", e.toString());
        }
		return false;
	}

	public boolean saveCurrent(Context context) {
		// Writes the step count first via FileUtil, then one byte each for the position and for
		// the six mapping entries.
		try (OutputStream out = context.openFileOutput("current", Context.MODE_PRIVATE)) {
			FileUtil.writeInt(out, steps);
			out.write(currentX);
			out.write(currentY);
			out.write(currentZ);
			for (int i=0; i<6; i++) {
				out.write(direcMapping[i]);
			}
			return true;

		} catch(IOException e) {
            Log.w("saveData", e.toString());
        }
		return false;
	}

	/**
	 * Logs every layer, including the frame; bytes are signed, so a cell with USER_FLAG and WALL_X
	 * prints as -127.
	 */
	public void dumpLog() {
		String s;
		Log.d("MazeData3", "Dump start.");
		for(int z=0; z<=sizeZ; z++) {
			Log.d("MazeData3", "--- " + z + " ---");
			for(int y=0; y<=sizeY; y++) {
				s="";
				for(int x=0; x<=sizeX; x++) {
					if (x > 0)
						s += ",";
					s += data[z][y][x];
				}
				Log.d("MazeData3", s);
			}
		}
	}

	public void dumpDirec() {
		String s;
		s = "";
		for (int i=0; i<6; i++) {
			if (i > 0)
				s += ",";
			s += direcMapping[i];
		}
		Log.d("MazeData3", "Direc:"+s);
	} 
}
