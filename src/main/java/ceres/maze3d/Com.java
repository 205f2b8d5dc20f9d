package ceres.maze3d;

import android.graphics.Bitmap;
import android.media.AudioManager;

/**
 * State shared by the activity, the view and the dialog; MainActivity fills it at start.
 */
public class Com {
	/**
	 * Texts from the string-array "strings": 0-6 the menu and the goal message, 13-16 SettingDialog.
	 */
	public static String strings[];
	public static String nickname;
	public static String userid;
	public static boolean outLog = false;	// debug log
	public static MazeData3 maze;
	public static Bitmap arrow,stone,stone1;
	public static AudioManager audioManager;
}
