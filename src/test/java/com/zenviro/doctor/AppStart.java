/*
 * A walk through the app that prints what it finds instead of asserting. It stores a version code,
 * launches SplashActivity and builds each following screen from the intent the previous one
 * started. Along the way it signs in, waits for the patient list and then the message list to
 * fill, switches tabs, and prints every visible text of each screen. follow polls until a screen
 * starts another, so each print comes only after the server's answer has reached the screen.
 */
package com.zenviro.doctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.zenviro.doctor.util.PreferencesUtil;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (README): the stub server up, SplashActivity launched with the setting pointed at it, then
 * each screen the app reaches, with the texts it shows. Not part of the test run.
 */
public class AppStart extends AppTestSupport {

	static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + ": "
				+ texts(screen.getWindow().getDecorView()));
	}

	static Activity follow(Activity from) {
		// Peeking first leaves the intent in place while polling; getNextStartedActivity then
		// takes it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity next;
		try {
			// The class comes from the intent's component, so follow works for whichever screen
			// was started, and an unknown class name surfaces as a RuntimeException.
			next = (Activity) Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		print(next);
		return next;
	}

	@Test
	public void start() {
		System.out.println("stub server: " + server.baseUrl());
		new PreferencesUtil(org.robolectric.RuntimeEnvironment.getApplication(), "version").put("versionCode", 1);
		Activity splash = launch(SplashActivity.class);
		print(splash);
		Activity login = follow(splash);
		((EditText) login.findViewById(R.id.et_username)).setText("doctor01");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		Activity main = follow(login);
		ExpandableListView patients = PatientsTestSupport.patients(main);
		// The main screen loads its lists after it starts, so each print first waits for the list
		// it shows to fill.
		waitFor(() -> patients.getExpandableListAdapter() != null && patients.getExpandableListAdapter().getGroupCount() > 1);
		print(main);
		main.findViewById(R.id.rb_message).performClick();
		waitFor(() -> main.findViewById(R.id.ptrl_msg) != null && ChatTest.list(main.findViewById(R.id.ptrl_msg)).getCount() > 4);
		print(main);
		main.findViewById(R.id.rb_me).performClick();
		MainTest.shownFragment((MainActivity) main);
		print(main);
	}
}
