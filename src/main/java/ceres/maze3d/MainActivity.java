package ceres.maze3d;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import ceres.mylib.DataUtil;

import java.util.UUID;

/**
 * Launcher: fills Com, restores the saved maze or makes a new one, and hands MainView its handler.
 */
public class MainActivity extends Activity {

	final static int MAZE_SIZE = 4;

	MainView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Com.strings = getResources().getStringArray(R.array.strings);
		Com.arrow = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		Com.stone = BitmapFactory.decodeResource(getResources(), R.drawable.stone);
		Com.stone1 = BitmapFactory.decodeResource(getResources(), R.drawable.stone1);
		Com.audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		Com.nickname = DataUtil.loadData("nickname", this);
		// The userid is made once and kept.
		Com.userid = DataUtil.loadData("userid", this);
		if(Com.userid == null){
			Com.userid = UUID.randomUUID().toString();
			DataUtil.saveData("userid", Com.userid, this);
		}

		Com.maze = MazeData3.createFromFile(this);
		if(Com.maze == null){
			newMaze();
		}else if(!Com.maze.loadCurrent(this)){
			Com.maze.toStart();
		}

		setContentView(R.layout.main);
		mainView = (MainView)findViewById(R.id.mainView);
		mainView.handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
			}
		};
	}

	/**
	 * Makes and saves a new maze, standing on its start cell.
	 */
	void newMaze(){
		Com.maze = new MazeData3(MAZE_SIZE);
		Com.maze.makeMazex();
		Com.maze.saveToFile(this);
		Com.maze.saveCurrent(this);
	}
}
