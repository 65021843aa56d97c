/*
 * Reaches the main screen through a real login and checks its tab bar and the Me tab. loginToMain
 * makes sure the session exists before MainActivity is launched. shownFragment flushes pending
 * fragment transactions so that a tab click shows in the container at once.
 */
package com.zenviro.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.zenviro.doctor.view.LoginActivity;
import com.zenviro.doctor.view.MainActivity;
import com.zenviro.doctor.view.frag.FragmentMe;
import com.zenviro.doctor.view.frag.FragmentMessage;
import com.zenviro.doctor.view.frag.FragmentPatients;

import org.junit.Test;

/** S4 the three tabs and the unread badge, S5 the Me tab's summary from the login. */
public class MainTest extends AppTestSupport {

	static MainActivity loginToMain() {
		LoginActivity login = LoginTest.typeAndLogin("doctor01", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return launch(MainActivity.class);
	}

	/**
	 * Tab clicks commit transactions that are applied later. Executing them first stops
	 * findFragmentById from returning the previous tab's fragment.
	 */
	static Object shownFragment(MainActivity main) {
		main.getSupportFragmentManager().executePendingTransactions();
		return main.getSupportFragmentManager().findFragmentById(R.id.frag_container);
	}

	@Test
	public void tabsSwitchAndTheBadgeShowsTheServersCount() {
		MainActivity main = loginToMain();
		TextView badge = (TextView) main.findViewById(R.id.v_point);
		// The unread count arrives from the server after launch, so the badge is checked only once
		// it turns visible.
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("3", badge.getText().toString());
		assertTrue(shownFragment(main) instanceof FragmentPatients);
		main.findViewById(R.id.rb_message).performClick();
		assertTrue(shownFragment(main) instanceof FragmentMessage);
		main.findViewById(R.id.rb_me).performClick();
		assertTrue(shownFragment(main) instanceof FragmentMe);
	}

	@Test
	public void meTabShowsNameHospitalAndDepartment() {
		MainActivity main = loginToMain();
		main.findViewById(R.id.rb_me).performClick();
		shownFragment(main);
		assertEquals("李明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		// Hospital and department share one view, joined by two spaces.
		assertEquals("示例市第一人民医院  心血管内科", ((TextView) main.findViewById(R.id.tv_hospital)).getText().toString());
	}
}
