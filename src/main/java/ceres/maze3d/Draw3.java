package ceres.maze3d;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Perspective projection with y as depth and z as up: a point lands at
 * (ofsx + scale*x/y, ofsy - scale*z/y).
 */
public class Draw3 {
	public int colorFill;
	public float ofsx,ofsy,scale;
	Paint paint = new Paint();
	Path path = new Path();

	/**
	 * Fills the four-cornered face with colorFill and edges it, so that neighbouring faces of one
	 * colour stay apart.
	 */
	public void drawPoli3(Point3 p[],Canvas c){
		path.reset();
		for(int i=0;i<4;i++){
			float x = ofsx + scale*p[i].x/p[i].y;
			float y = ofsy - scale*p[i].z/p[i].y;
			if(i==0) path.moveTo(x,y);
			else path.lineTo(x,y);
		}
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(colorFill);
		c.drawPath(path,paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		c.drawPath(path,paint);
	}
}
