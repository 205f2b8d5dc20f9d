/*
 * Renders a first-person view of a 3D maze on a SurfaceView and turns touches into moves. mapping
 * copies the wall and exit bits of the cells around the current position into dispData, rotated
 * into the viewer's frame by maze.direcMapping. draw paints faces far to near from that table,
 * then adds a text overlay. Moves run on a worker thread in run, which sweeps shifty across one
 * cell and redraws each frame. runcode is shared by both threads: while it is nonzero, touches are
 * ignored and no new run thread starts.
 */
package ceres.maze3d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

public class MainView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

	/**
	 * Run codes for startThread; runcode 0 means no worker is active.
	 */
	final static int RUN_FORWARD = 1;
	final static int RUN_BACKWARD = 2;
	final static int RUN_AUTO = 3;
	
	public MainView(Context context, AttributeSet attrs) {
		super(context,attrs);
		holder = getHolder();
		holder.addCallback(this);
		draw3 = new Draw3();
		for(int i=0;i<4;i++){
			points[i] = new Point3();
		}
	}
	final static float textScaleFactor = 0.2f;
	/**
	 * Half-width of the sideways and vertical window in cells; the window spans -4..4 across and
	 * 0..8 ahead.
	 */
	final  static int DISPRANGE = 4; //functional range parameter
	final  static int DISPRANGEF = DISPRANGE*2; //functional range parameter 

	/**
	 * Set by startThread before the thread starts and cleared as the last step of run, so
	 * onTouchEvent can refuse input during any move.
	 */
	int runcode;
	/**
	 * Checked only after a complete auto step, so a stop request always lets the current step
	 * finish.
	 */
	public boolean stopReq;
	
	int screenWidth;
	float textSize;
	
	/**
	 * Indexed [z+DISPRANGE][y][x+DISPRANGE] with y = cells ahead (0..DISPRANGEF).
	 */
	byte dispData[][][] = new byte[DISPRANGEF+1][DISPRANGEF+1][DISPRANGEF+1];
	/**
	 * Depth floor for clipped faces; drawFront divides draw3.scale by the clamped depth to size
	 * the EXIT text, so the depth must stay positive.
	 */
	final float minY = 0.01f;
	
	/**
	 * Fraction of a cell moved per frame; at 0.10 a step takes about ten frames, each followed by
	 * delay ms (or delay_auto in auto mode).
	 */
	float steplen = 0.10f;
	int delay = 10;
	int delay_auto = 0;
	int delay_turn = 200;
	
	/**
	 * autoGuide is set once auto mode starts; after that, touches only redraw and trigger no
	 * action.
	 */
	public boolean noText = false;
	public boolean autoGuide = false;
	
	//widget parameters
	int colorXP = Color.rgb(0x80, 0xff, 0xff);
	int colorXM = Color.rgb(0x00, 0xff, 0xff);
	int colorYP = Color.rgb(0xff, 0xff, 0x80);
	int colorYM = Color.rgb(0xff, 0xff, 0x00);
	int colorZP = Color.rgb(0x80, 0xff, 0x80);
	int colorZM = Color.rgb(0x00, 0xff, 0x00);
	/**
	 * Indexed by the absolute direction a view face points to, so a maze side keeps its colour as
	 * the viewer turns; +/- pairs differ only in the lighter shade for P.
	 */
	int colors[] = {colorXP,colorXM,colorYP,colorYM,colorZP,colorZM};
	int colorString = Color.BLACK;
	int colorArrow = Color.BLACK;
	int colorFar = Color.rgb(0x80, 0x80, 0x80);
	int colorExit = Color.WHITE;
	int colorExitText = Color.RED;	
	int colorCeil,colorFloor,colorFront,colorRight,colorLeft;

	/**
	 * Fraction of a cell the viewer has advanced; each face subtracts it from its depth, and
	 * mapping is redone only when it is 0.
	 */
	float shifty;
	/**
	 * One scratch quad overwritten by every face call before drawPoli3 uses it.
	 */
	Point3 points[] = new Point3[4];
	Paint paint = new Paint();
	SurfaceHolder holder;
	Draw3 draw3;

	/**
	 * Face at depth y+0.5, read from WALL_Y or EXIT_Y of the cell one step ahead.
	 */
	void drawFront(int x,int y,int z,Canvas c){
		if((dispData[z+DISPRANGE][y+1][x+DISPRANGE] & MazeData3.WALL_Y) != 0){
			draw3.colorFill = colorFront;
		}else if((dispData[z+DISPRANGE][y+1][x+DISPRANGE] & MazeData3.EXIT_Y) != 0){
			draw3.colorFill = colorExit;
		}else{
			return;
		}
		
		// Unlike the side faces, a front face behind the viewer is clamped, not skipped. For
		// example, with width 720 (scale 270) and yp 0.5, the EXIT text size is 270.
		float yp = y+0.5f - shifty;
		if(yp < minY) yp = minY;

		for(int i=0;i<4;i++) points[i].y = yp;
		points[0].x = x+0.5f;
		points[1].x = x+0.5f;
		points[2].x = x-0.5f;
		points[3].x = x-0.5f;
		points[0].z = z+0.5f;
		points[1].z = z-0.5f;
		points[2].z = z-0.5f;
		points[3].z = z+0.5f;

		draw3.drawPoli3(points, c);
		
		if((dispData[z+DISPRANGE][y+1][x+DISPRANGE] & MazeData3.EXIT_Y) != 0){
			if(x == 0 && z == 0){
				float textSize = draw3.scale/yp * 0.5f;
				paint.setTextSize(textSize); 
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setColor(colorExitText);
				c.drawText("EXIT", screenWidth/2, screenWidth/2+textSize/2f, paint);
			}
		}
	}

	/**
	 * Face at x+0.5, read from WALL_X / EXIT_X of the cell at x+1.
	 */
	void drawRight(int x,int y,int z,Canvas c){
		if((dispData[z+DISPRANGE][y][x+DISPRANGE+1] & MazeData3.WALL_X) != 0){
			draw3.colorFill = colorRight;
		}else if((dispData[z+DISPRANGE][y][x+DISPRANGE+1] & MazeData3.EXIT_X) != 0){
			draw3.colorFill = colorExit;
		}else{
			return;
		}

		// The face spans depths y-0.5..y+0.5, shifted by shifty. For example, y=0 and shifty=0.6
		// give y2=-0.1, so the face is behind the viewer and skipped; otherwise only the near edge
		// is clamped.
		float y1 = y-0.5f - shifty;
		float y2 = y+0.5f - shifty;
		if(y2 < minY) return;
		
		if(y1 < minY) y1 = minY;
		
		for(int i=0;i<4;i++) points[i].x = x+0.5f;
		points[0].y = y2; 
		points[1].y = y2; 
		points[2].y = y1;
		points[3].y = y1;
		points[0].z = z+0.5f;
		points[1].z = z-0.5f; 
		points[2].z = z-0.5f;
		points[3].z = z+0.5f;
		draw3.drawPoli3(points,c);		
	}

	/**
	 * Face at x-0.5, read from WALL_X / EXIT_X of this cell.
	 */
	void drawLeft(int x,int y,int z,Canvas c){
		if((dispData[z+DISPRANGE][y][x+DISPRANGE] & MazeData3.WALL_X) != 0){
			draw3.colorFill = colorLeft;
		}else if((dispData[z+DISPRANGE][y][x+DISPRANGE] & MazeData3.EXIT_X) != 0){
			draw3.colorFill = colorExit;
		}else{
			return;
		}

		// Same depth clipping as drawRight, on the plane x-0.5.
		for(int i=0;i<4;i++) points[i].x = x-0.5f;
		float y1 = y-0.5f - shifty;
		float y2 = y+0.5f - shifty;
		if(y2 < minY) return;
		
		if(y1 < minY) y1 = minY;
		
		points[0].y = y2; 
		points[1].y = y2; 
		points[2].y = y1;
		points[3].y = y1;
		points[0].z = z+0.5f;
		points[1].z = z-0.5f; 
		points[2].z = z-0.5f;
		points[3].z = z+0.5f;
		draw3.drawPoli3(points,c);		
	}
	
	/**
	 * Face at z+0.5, read from WALL_Z / EXIT_Z of the cell at z+1.
	 */
	void drawCeiling(int x,int y,int z,Canvas c){
		if((dispData[z+DISPRANGE+1][y][x+DISPRANGE] & MazeData3.WALL_Z) != 0){
			draw3.colorFill = colorCeil;
		}else if((dispData[z+DISPRANGE+1][y][x+DISPRANGE] & MazeData3.EXIT_Z) != 0){
			draw3.colorFill = colorExit;
		}else{
			return;
		}

		// Horizontal face on the plane z+0.5, with the same clipping as the side faces.
		for(int i=0;i<4;i++) points[i].z = z+0.5f;
		float y1 = y-0.5f - shifty;
		float y2 = y+0.5f - shifty;
		if(y2 < minY) return;
		
		if(y1 < minY) y1 = minY;

		points[0].y = y2; 
		points[1].y = y2; 
		points[2].y = y1;
		points[3].y = y1;
		points[0].x = x+0.5f;
		points[1].x = x-0.5f; 
		points[2].x = x-0.5f;
		points[3].x = x+0.5f;
		draw3.drawPoli3(points,c);		
	}

	/**
	 * Face at z-0.5, read from WALL_Z / EXIT_Z of this cell.
	 */
	void drawFloor(int x,int y,int z,Canvas c){
		if((dispData[z+DISPRANGE][y][x+DISPRANGE] & MazeData3.WALL_Z) != 0){
			draw3.colorFill = colorFloor;
		}else if((dispData[z+DISPRANGE][y][x+DISPRANGE] & MazeData3.EXIT_Z) != 0){
			draw3.colorFill = colorExit;
		}else{
			return;
		}
		for(int i=0;i<4;i++) points[i].z = z-0.5f;
		float y1 = y-0.5f - shifty;
		float y2 = y+0.5f - shifty;
		if(y2 < minY) return;
		
		if(y1 < minY) y1 = minY;

		points[0].y = y2; 
		points[1].y = y2; 
		points[2].y = y1;
		points[3].y = y1;
		points[0].x = x+0.5f;
		points[1].x = x-0.5f; 
		points[2].x = x-0.5f;
		points[3].x = x+0.5f;	

		draw3.drawPoli3(points,c);		
	}

	void mapping(MazeData3 maze){
		if(Com.outLog) Log.d("Mapping","start");
		// Each face colour comes from the absolute direction that the view direction currently
		// maps to.
		colorFront = colors[maze.direcMapping[MazeData3.DIREC_Y_P]];
		colorRight = colors[maze.direcMapping[MazeData3.DIREC_X_P]];
		colorLeft = colors[maze.direcMapping[MazeData3.DIREC_X_M]];
		colorCeil = colors[maze.direcMapping[MazeData3.DIREC_Z_P]];
		colorFloor = colors[maze.direcMapping[MazeData3.DIREC_Z_M]];
		
		// Each switch below sets one absolute coordinate from one view offset. For example, if
		// view +x maps to DIREC_Y_M, view x=2 gives yy=currentY-2.
		int xx=maze.currentX,yy=maze.currentY,zz=maze.currentZ;
		// Only cells ahead (y>=0) are sampled; cells behind the viewer are never drawn.
		for(int z=-DISPRANGE;z<=DISPRANGE;z++)for(int y=0;y<=DISPRANGE*2;y++)for(int x=-DISPRANGE;x<=DISPRANGE;x++){
			// Cleared first because the bits below are OR-ed in.
			dispData[z+DISPRANGE][y][x+DISPRANGE] = 0;
			switch(maze.direcMapping[MazeData3.DIREC_X_P]){
			case MazeData3.DIREC_X_P: xx = maze.currentX+x;break;
			case MazeData3.DIREC_X_M: xx = maze.currentX-x;break;
			case MazeData3.DIREC_Y_P: yy = maze.currentY+x;break;
			case MazeData3.DIREC_Y_M: yy = maze.currentY-x;break;
			case MazeData3.DIREC_Z_P: zz = maze.currentZ+x;break;
			case MazeData3.DIREC_Z_M: zz = maze.currentZ-x;break;
			}
			switch(maze.direcMapping[MazeData3.DIREC_Y_P]){
			case MazeData3.DIREC_X_P: xx = maze.currentX+y;break;
			case MazeData3.DIREC_X_M: xx = maze.currentX-y;break;
			case MazeData3.DIREC_Y_P: yy = maze.currentY+y;break;
			case MazeData3.DIREC_Y_M: yy = maze.currentY-y;break;
			case MazeData3.DIREC_Z_P: zz = maze.currentZ+y;break;
			case MazeData3.DIREC_Z_M: zz = maze.currentZ-y;break;
			}
			switch(maze.direcMapping[MazeData3.DIREC_Z_P]){
			case MazeData3.DIREC_X_P: xx = maze.currentX+z;break;
			case MazeData3.DIREC_X_M: xx = maze.currentX-z;break;
			case MazeData3.DIREC_Y_P: yy = maze.currentY+z;break;
			case MazeData3.DIREC_Y_M: yy = maze.currentY-z;break;
			case MazeData3.DIREC_Z_P: zz = maze.currentZ+z;break;
			case MazeData3.DIREC_Z_M: zz = maze.currentZ-z;break;
			}

			// For each axis, a wall takes precedence over an exit, so a face never carries both
			// bits.
			if(maze.drawWallX(xx,yy,zz)){
				dispData[z+DISPRANGE][y][x+DISPRANGE] |= MazeData3.WALL_X;
			}else if(maze.drawExitX(xx,yy,zz)){
				dispData[z+DISPRANGE][y][x+DISPRANGE] |= MazeData3.EXIT_X;
			}
			if(maze.drawWallY(xx,yy,zz)){
				dispData[z+DISPRANGE][y][x+DISPRANGE] |= MazeData3.WALL_Y;
			}else if(maze.drawExitY(xx,yy,zz)){
				dispData[z+DISPRANGE][y][x+DISPRANGE] |= MazeData3.EXIT_Y;
			}
			if(maze.drawWallZ(xx,yy,zz)){
				dispData[z+DISPRANGE][y][x+DISPRANGE] |= MazeData3.WALL_Z;
			}else if(maze.drawExitZ(xx,yy,zz)){
				dispData[z+DISPRANGE][y][x+DISPRANGE] |= MazeData3.EXIT_Z;
			}
		}

		if(Com.outLog) Log.d("Mapping","finished");
	}

	void draw(MazeData3 maze){
		if(maze.finished)return;
		Canvas c = holder.lockCanvas();
		// No surface while the app is left; a move or auto run goes on without frames.
		if(c == null)return;
		if(Com.outLog) Log.d("Draw","start");
		
		c.drawColor(colorFar);
		
		// During a move the table stays fixed and only shifty changes; RUN_BACKWARD calls mapping
		// itself because it starts at shifty 1.
		if(shifty == 0)
			mapping(maze);
		
		// Painter's order: depth 7 down to 0, then ring r 3 down to 0 inside each depth, so nearer
		// faces cover farther ones. r stops at DISPRANGE-1 so lookups at x+1, y+1 and z+1 stay
		// inside dispData.
		for(int y=DISPRANGE*2-1;y>=0;y--){
			for(int r=DISPRANGE-1;r>=0;r--){
				if(r == 0){
					// The flag is painted before the centre front face, so a wall between it and
					// the viewer covers it.
					if( y==0 && maze.isFlagNext() )
						drawFlag(c,0);
					drawFront(0,y,0,c);
				}
				// The four calls visit each of the 8r cells of the square ring exactly once, with
				// each corner covered by one call.
				for(int x=-r;x<r;x++){
					drawFront(x,y,r,c);
					drawFront(x+1,y,-r,c);
					drawFront(r,y,x+1,c);
					drawFront(-r,y,x,c);
				}

				// Outermost faces of the ring: right faces of its right column, left faces of its
				// left column, ceilings of its top row and floors of its bottom row.
				for(int x=-r;x<=r;x++){
					drawRight(r,y,x,c);
					drawLeft(-r,y,x,c);
					drawCeiling(x,y,r,c);
					drawFloor(x,y,-r,c);
				}	 

				// Inner faces along the ring edges, walked from the edge toward the view axis so
				// that nearer faces overwrite farther ones.
				for(int x=r-1;x>=0;x--){
					drawRight(x,y,r,c);
					drawRight(x,y,-r,c);
					drawLeft(-x,y,r,c);
					drawLeft(-x,y,-r,c);

					drawCeiling(r,y,x,c);
					drawCeiling(-r,y,x,c);
					drawFloor(r,y,-x,c);
					drawFloor(-r,y,-x,c);
				}
			}
		}

		if(!noText){
			// drawFlag also sizes itself by textSize, so its mode 0 call earlier in this frame
			// used the value from the previous overlay.
			textSize = draw3.scale * textScaleFactor; 
			paint.setTextSize(textSize); 
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(textSize); 
			paint.setColor(colorString);
			// Position relative to the start; current (5,2,0) with start (3,2,1) prints
			// "(+2,+0,-1)".
			String s = String.format("(%+d,%+d,%+d)",maze.currentX-maze.startX,maze.currentY-maze.startY,maze.currentZ-maze.startZ);
			c.drawText(s, draw3.ofsx, draw3.ofsy+textSize*1.5f,paint);
			c.drawText(maze.getDirecStr(MazeData3.DIREC_Y_P), draw3.ofsx, draw3.ofsy-textSize*0.5f,paint);
			paint.setTextAlign(Paint.Align.LEFT);
			c.drawText(maze.getDirecStr(MazeData3.DIREC_X_M), textSize*0.15f, draw3.ofsy,paint);
			c.drawText("Back", 0, screenWidth - textSize*0.15f,paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			c.drawText(maze.getDirecStr(MazeData3.DIREC_Z_P), draw3.ofsx, textSize,paint);
			c.drawText(maze.getDirecStr(MazeData3.DIREC_Z_M), draw3.ofsx, screenWidth - textSize*0.15f ,paint);
			c.drawText(maze.getDirecStr(MazeData3.DIREC_X_P), screenWidth - textSize*0.15f, draw3.ofsy,paint);		
			c.drawText(maze.steps+" Steps", screenWidth, screenWidth - textSize*0.15f, paint);
			
			//draw arrow (0=up, 1=right, 2=back, 3=left)
			paint.setColor(colorArrow);
			// drawArrow rotates about the bitmap's top-left corner, so the right arrow extends
			// left of x, the back arrow extends up and left (hence +textSize in x), and the left
			// arrow extends upward (hence +textSize in y).
			drawArrow(draw3.ofsx,0,textSize,0,c);
			drawArrow(screenWidth,screenWidth/2,textSize,1,c);
			drawArrow(draw3.ofsx + textSize,screenWidth,textSize,2,c);
			drawArrow(0,screenWidth/2 + textSize,textSize,3,c);
			
			//draw flag
			if(maze.isFlag())
				drawFlag(c,1);
			else
				drawFlag(c,2);				
		}	
		if(Com.outLog) Log.d("Draw","finish");
		holder.unlockCanvasAndPost(c);
	}

	void drawFlag(Canvas c,int mode){
		Rect src = new Rect();
		RectF dst = new RectF();
		src.top = 0;
		src.left = 0;
		// Both flag bitmaps are sampled as a square the width of Com.stone.
		src.bottom = Com.stone.getWidth();
		src.right = src.bottom;
		// Mode 0 centres the flag in the view; other modes put it top-right, with stone1 when no
		// flag is set.
		if(mode==0){
			dst.top =  screenWidth/2 - textSize/2;
			dst.left =  screenWidth/2 - textSize/2 ;
			dst.bottom = dst.top + textSize;
			dst.right = dst.left + textSize;
		}else{
			dst.top =  0;
			dst.right =  screenWidth;
			dst.bottom = dst.top + textSize;
			dst.left = dst.right - textSize ;			
		}
		if(mode==2)
			c.drawBitmap(Com.stone1, src, dst, paint);
		else
			c.drawBitmap(Com.stone, src, dst, paint);
	}
	
	void drawArrow(float x,float y,float size, int direc,Canvas c){
		Matrix matrix = new Matrix();
        
        // The arrow is scaled to height size; the rotation is pre-applied, so it happens before
        // scale and translation.
        float scale = size / Com.arrow.getHeight(); 
        matrix.setScale(scale,scale); 
        matrix.postTranslate(x,y); 
        switch(direc){
        case 1: // right
        	matrix.preRotate(90);
        	break;
        case 3: // left
        	matrix.preRotate(-90);
        	break;
        case 2: // back
        	matrix.preRotate(180);
        	break;
        }
        c.drawBitmap(Com.arrow, matrix, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while a run thread is active drops the whole gesture.
		if(runcode > 0){
			return false; //auto run
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch point in view units from the centre. With width 720 (ofs 360, scale 270), a
			// touch at (700,360) gives x=1.26, so ix=1 and the action is turnRight.
			float x = (event.getX()-draw3.ofsx)/draw3.scale;
			float y = (event.getY()-draw3.ofsy)/draw3.scale;
	        int ix = 0;
	        if(x>0.8f)ix = 1;
			else if(x<-0.8f)ix = -1;
			int iy = 0;
	        if(y>0.8f)iy = 1;
			else if(y<-0.8f) iy = -1;

			if(!autoGuide){
				// 3x3 grid code iy*3+ix: top is turnUp, top-right toggles the flag and saves,
				// bottom-left goes back, bottom is turnDown, and the remaining corners do nothing.
				switch( iy*3 + ix ){
				case -3:
					Com.maze.turnUp();
					break;
				case -2:
					Com.maze.changeFlag();
					Com.maze.saveToFile(getContext());
					break;
				case -1:
					Com.maze.turnLeft();
					break;
				case 0:
					if (Com.maze.checkForward()){
						startThread(RUN_FORWARD);					
					}else{
						beep();
					}
					break;
				case 1:
					Com.maze.turnRight();
					break;
				case 2:
					if (Com.maze.checkBack()){
						startThread(RUN_BACKWARD);					
					}else{
						beep();
					}
					break;
				case 3:
					Com.maze.turnDown();
					break;
				}
				
				// -- for debug --- 
				Com.maze.dumpDirec();
			}
				
			// Runs even in autoGuide mode and after starting a move thread, so this UI-thread draw
			// can overlap the worker's frames.
			draw(Com.maze);
			break;
		}

		return true;
	}

	void beep(){
		// Ring volume as a percentage for ToneGenerator; for example, 5 of 7 gives 500/7 = 71.
		int vol = Com.audioManager.getStreamVolume(AudioManager.STREAM_RING)*100/Com.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		ToneGenerator gen = new ToneGenerator(AudioManager.STREAM_SYSTEM,vol);
		gen.startTone(ToneGenerator.TONE_DTMF_1,50);
		// Frees the generator's audio track once the 50 ms tone has played.
		postDelayed(gen::release,100);
	}

	public void startThread(int code){
		// A request made while another run is active is dropped rather than queued.
		if(runcode > 0)return;
		
		runcode = code;
		stopReq = false;
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public void run() {
		int pdirec;
		if(Com.outLog) Log.d("Run","start:" + runcode);
		switch(runcode){
		case RUN_AUTO:
			pdirec = -1;
			if(Com.outLog) Log.d("auto","autoGuide="+autoGuide);
			if(!autoGuide){
				autoGuide = true;
				Com.maze.toStart();
			}
			while(!Com.maze.finished){
				// checkStop returns the direction 0..5 to take from the current cell; any other
				// value ends auto mode.
				int direc = Com.maze.checkStop(Com.maze.currentX, Com.maze.currentY, Com.maze.currentZ);
				if(direc < 0 || direc > 5){
					Log.w("auto","error direc="+direc);
					Log.w("auto","error pos="+Com.maze.currentX+","+Com.maze.currentY+","+Com.maze.currentZ);
					break;
				}else if(direc!=pdirec){ // for turn delay 
					try{
						Thread.sleep(delay_turn);
					}catch(InterruptedException ex){
						ex.printStackTrace();
					}	
					Com.maze.turnTo(direc);
					pdirec = direc;
				}
				// Draws at shifty 0 so mapping refreshes the table for the new facing before the
				// step animation.
				draw(Com.maze); //get direction mapping data
				while(shifty < 1.0f){
					draw(Com.maze);	
					try{
						Thread.sleep(delay_auto);
					}catch(InterruptedException ex){
						ex.printStackTrace();
					}
					shifty += steplen;
				}
				shifty = 0;
				Com.maze.goForword(false);
				Com.maze.steps++;
				draw(Com.maze);	
				if(stopReq)
					break; // stop auto by user request
			}
			// arg1 1 is sent whenever auto ends, whether the maze is finished, an error occurs or
			// the user stops it.
			Message msg = new Message();
			msg.arg1 = 1;
			handler.sendMessage(msg);
			break;
		case RUN_FORWARD:
			while(shifty < 1.0f){
				draw(Com.maze);	
				try{
					Thread.sleep(delay);
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
				shifty += steplen;
			}
			shifty = 0;
			Com.maze.goForword(false);
			Com.maze.steps++;
			// On reaching the finish, handler gets arg1 2 and nothing is saved or redrawn here.
			if(Com.maze.finished){
				Message msg1 = new Message();
				msg1.arg1 = 2;
				handler.sendMessage(msg1);	
			}else{
				Com.maze.saveCurrent(getContext());
				draw(Com.maze);
			}
			break;
		case RUN_BACKWARD:
			// The move happens first, then shifty starts at 1 so the view begins at the old cell
			// and glides back to the new one.
			Com.maze.goBack(false);
			mapping(Com.maze);
			shifty = 1;
			while(shifty > 0.0f){
				draw(Com.maze);	
				try{
					Thread.sleep(delay);
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
				shifty -= steplen;
			}
			shifty = 0;
			Com.maze.steps++;
			if(Com.maze.finished){
				Message msg1 = new Message();
				msg1.arg1 = 2;
				handler.sendMessage(msg1);				
			}else{
				Com.maze.saveCurrent(getContext());
				draw(Com.maze);
			}
			break;
		}
		if(Com.outLog) Log.d("Run","finished:" + runcode);
		
		// Cleared only after the final save and draw, so touches stay blocked until the move is
		// fully complete.
		runcode = 0;
	}

	Handler handler;

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The view is made square from its width: with width 720, ofsx and ofsy are 360 and scale
		// is 270.
		screenWidth = getWidth();
		draw3.ofsx = screenWidth / 2;
		draw3.ofsy = screenWidth / 2;
		draw3.scale = draw3.ofsx*0.75f;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				screenWidth,screenWidth);
		setLayoutParams(params);
		draw(Com.maze);
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
