/*
 * Dialog for editing the nickname and registering it with the score server. show refills the field
 * from Com.nickname each time. Send makes a blocking HTTP GET with the user id and the URL-encoded
 * name. Only a reply starting with "OK" stores the name locally. An exception shows an error
 * dialog. The dialog closes in every case.
 */
package ceres.maze3d;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ceres.mylib.DataUtil;
import ceres.mylib.DialogUtil;
import ceres.mylib.WebUtil;

import java.net.URLEncoder;

public class SettingDialog extends Dialog implements View.OnClickListener {

	EditText nickname;
	public SettingDialog(Context context){
		super(context);
		setTitle(Com.strings[13]);
		setContentView(R.layout.setting);
		
		Button btn = findViewById(R.id.sendBtn);
		btn.setText(Com.strings[15]);
		btn.setOnClickListener(this);
		
		TextView text = findViewById(R.id.namemsg);
		text.setText(Com.strings[14]);
		nickname = findViewById(R.id.nickname);
	}
	@Override
	public void show() {
		nickname.setText(Com.nickname);
		super.show();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sendBtn:
			// Com.nickname takes the new name before the request, so it keeps that name even when
			// the server rejects it or the request fails.
			Com.nickname = nickname.getText().toString();
			try{
				String s = WebUtil.getStringWeb("http://scores.example/android/maze3d/entryscore.cgi?userid="+Com.userid+"&name="+URLEncoder.encode(Com.nickname,"UTF-8")+"&pass=YOUR_PASSWORD","UTF-8");
				if(!s.startsWith("OK")){
					Log.w("Entry name eror","Wrong server response:"+s+":");
				}else{				
					DataUtil.saveData("nickname", Com.nickname, getContext());
				}
			}catch(Exception e){
				DialogUtil.simpleDialog("Error", Com.strings[16], "OK", getContext());
				if(Com.outLog) Log.w("Entry name network error",e.toString());
			}
			dismiss();
			break;
		}
	}
}
