/*
 * Mutable 3D point; copy writes its coordinates into dest.
 */
package ceres.maze3d;

public class Point3 {
	public Point3(){x=0;y=0;z=0;}
	public Point3(float xx,float yy,float zz){x=xx;y=yy;z=zz;}
	public Point3(Point3 p3){x=p3.x;y=p3.y;z=p3.z;}
	float x,y,z;
	public void copy(Point3 dest){dest.x=x;dest.y=y;dest.z=z;}
}
