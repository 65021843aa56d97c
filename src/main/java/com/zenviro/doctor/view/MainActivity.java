/*
 * Hosts three tab fragments in one container and keeps an unread badge current. The fragments are
 * created once in processLogic and swapped with replace on each tab change. Every tab change and
 * restart, plus a start-up call delayed by 300 ms, asks the server for unread counts. The response
 * sets the badge and caches the counts in shared preferences. A broadcast receiver updates the
 * same badge from a count it is sent. The JPush latest-notification limit is 1 while this screen
 * runs and is raised to 5 on a home press or on exit.
 */
package com.zenviro.doctor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.zenviro.doctor.R;
import com.zenviro.doctor.base.BaseFragmentActivity;
import com.zenviro.doctor.util.HomeKeyWatcher;
import com.zenviro.doctor.util.HttpRequest;
import com.zenviro.doctor.util.StringUtils;
import com.zenviro.doctor.util.UiUtils;
import com.zenviro.doctor.view.frag.FragmentMe;
import com.zenviro.doctor.view.frag.FragmentMessage;
import com.zenviro.doctor.view.frag.FragmentPatients;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, HomeKeyWatcher.HomeKeyListener {
	private RadioGroup rg_nav;
	/**
	 * Created once and reused, so each tab switch puts back the same fragment instance.
	 */
	private Fragment fragMe, fragPatient, fragMsg;
	private FragmentManager fm;
	TextView v_point;
	/**
	 * Set by the first back press and cleared by a timer 2.5 s later; a second press within that
	 * window exits.
	 */
	boolean isExit = false;
	private MsgNumChangeReceiver msgNumChangeReceiver;
	private HomeKeyWatcher homeWatcher;

	@Override
	protected void loadViewLayout() {
		setAllowFullScreen(true);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void findViews() {
		rg_nav = (RadioGroup) findViewById(R.id.rg_nav);
		v_point = (TextView) findViewById(R.id.v_point);
	}

	@Override
	protected void addListener() {
		rg_nav.setOnCheckedChangeListener(this);
	}

	@Override
	protected void processLogic() {
		fm = getSupportFragmentManager();
		fragPatient = new FragmentPatients();
		fragMe = new FragmentMe();
		fragMsg = new FragmentMessage();
		fm.beginTransaction().replace(R.id.frag_container, fragPatient).commit();
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataFromServer();
			}
		},300);
		
		msgNumChangeReceiver = new MsgNumChangeReceiver();
		// Listens for this action; onReceive also requires the "flag" extra to equal
		// "MsgNumChange" before it reads the count.
		registerReceiver(msgNumChangeReceiver, new IntentFilter("com.zenviro.patient.MsgNumChange"));

		homeWatcher = new HomeKeyWatcher(this);
		homeWatcher.setHomeKeyListener(this);
		homeWatcher.startWatch();
		
		StringUtils.setFullScreenFlag(this, true);
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);
	}
	
	/**
	 * get data from server,to check if has messages or patients untreated.
	 */
	final void getDataFromServer() {
		RequestParams params = new RequestParams();
		HttpRequest request = new HttpRequest(MainActivity.this, "https://www.doctor-service.example/service/mobilegetnewmessageuserlist.do", params, false, false, new HttpRequest.OnLoadListener() {
			@Override
			public void onLoadSuccess(JSONObject object) {
				if (1 == object.optInt("status")) {
					// The total count drives the badge: 0 or a missing value hides it, and 12
					// shows "12".
					int msgNum = object.optInt("allcount");
					// show messages point
					if (msgNum > 0) {
						v_point.setVisibility(View.VISIBLE);
						v_point.setText(String.valueOf(msgNum));
					} else
						v_point.setVisibility(View.GONE);
					
					int msgActivityNum = object.optInt("chatscount");//  未读消息数
					int newreservationNum = object.optInt("newreservationNum");//新患者数  
					int weekNum = object.optInt("weekNum");//一周内新增预约 
					int thanksNum = object.optInt("thanksNum");//未读感谢信数
					
					//save data
					sharedPreferencesUtil.put("WeekNum",weekNum);
					sharedPreferencesUtil.put("NewreservationNum",newreservationNum);
					sharedPreferencesUtil.put("Allcount",msgNum);
					sharedPreferencesUtil.put("Chatscount",msgActivityNum);
					sharedPreferencesUtil.put("EvaluationPatients",thanksNum);
				}
			}

			@Override
			public void onLoadFailure(String error) {
			}
		});
		request.execute();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		FragmentTransaction ft = fm.beginTransaction();
		// Unread counts are refreshed on every tab switch, before the fragment replacement is
		// committed.
		getDataFromServer();
		switch (checkedId) {
		case R.id.rb_patient:
			ft.replace(R.id.frag_container, fragPatient);
			break;
		case R.id.rb_message:
			ft.replace(R.id.frag_container, fragMsg);
			break;
		case R.id.rb_me:
			ft.replace(R.id.frag_container, fragMe);
			break;
		default:
			break;
		}
		ft.commit();
	}

	@Override
	public void onBackPressed() {
		if (!isExit) {
			isExit = true;
			UiUtils.showShortToast(getBaseContext(), R.string.press_back_again);
			// Runs on a timer thread and clears the flag after 2500 ms, so a lone press only shows
			// the hint.
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2500);
		} else {
			// Push is resumed if it was stopped, because LoginActivity's onResume stops it; then
			// the notification limit is raised to 5 before the process exits.
			if(JPushInterface.isPushStopped(getApplicationContext()))
				JPushInterface.resumePush(getApplicationContext());
				JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);
				finish();
				System.exit(0);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in processLogic.
		unregisterReceiver(msgNumChangeReceiver);
		//清空聊天信息
		if (FragmentMessage.chat != null)
			FragmentMessage.chat.clear();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		getDataFromServer();
		super.onRestart();
	}

	public class MsgNumChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing msgNum extra reads as 0, which hides the badge.
			if (intent != null && "MsgNumChange".equals(intent.getStringExtra("flag"))) {
				int num = intent.getIntExtra("msgNum", 0);
				if (num > 0) {
					v_point.setVisibility(View.VISIBLE);
					v_point.setText(String.valueOf(num));
				} else
					v_point.setVisibility(View.GONE);
			}
		}

	}
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	
	@Override
	public void onHomePressed() {
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);
	}
	@Override
	public void onHomeLongPressed() {
		JPushInterface.setLatestNotificationNumber(getApplicationContext(), 5);
	}

}
