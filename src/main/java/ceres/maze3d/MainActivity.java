package ceres.maze3d;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import ceres.mylib.DataUtil;
import ceres.mylib.DialogUtil;

import java.util.UUID;

/**
 * Launcher: fills Com, restores the saved maze or makes a new one, hands MainView its handler and
 * joins the options menu to it.
 */
public class MainActivity extends Activity {

	final static int MAZE_SIZE = 4;
	// Menu item ids are the indices of their titles in Com.strings.
	final static int MENU_GUIDE = 0;
	final static int MENU_NEW = 1;
	final static int MENU_TEXT = 2;
	final static int MENU_NAME = 3;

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
		mainView = findViewById(R.id.mainView);
		mainView.handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// arg1 2: the maze was finished; arg1 1: the guided walk ended, maybe stopped on the way.
				if(msg.arg1 == 2 || Com.maze.finished){
					DialogUtil.simpleDialog(Com.strings[4], String.format(Com.strings[5], Com.maze.steps), Com.strings[6], MainActivity.this);
					showNewMaze();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// A guided walk stops after its step, so it does not walk the maze of the next Activity.
		mainView.stopReq = true;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for(int i=MENU_GUIDE;i<=MENU_NAME;i++){
			menu.add(0, i, i, Com.strings[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case MENU_GUIDE:
			// Chosen while the walk runs, it stops after the current step; chosen again, it goes on.
			if(mainView.runcode == MainView.RUN_AUTO){
				mainView.stopReq = true;
			}else{
				mainView.startThread(MainView.RUN_AUTO);
			}
			return true;
		case MENU_NEW:
			showNewMaze();
			return true;
		case MENU_TEXT:
			mainView.noText = !mainView.noText;
			mainView.draw(Com.maze);
			return true;
		case MENU_NAME:
			new SettingDialog(this).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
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

	/**
	 * Makes a new maze and shows it from its start cell; taps move again.
	 */
	void showNewMaze(){
		newMaze();
		mainView.autoGuide = false;
		mainView.draw(Com.maze);
	}
}
