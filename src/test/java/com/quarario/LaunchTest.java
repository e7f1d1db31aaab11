package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.quarario.activity.LoginActivity;
import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.fragment.HomePageFragment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Before
	public void setUp() {
		AppRun.begin();
	}

	@After
	public void tearDown() {
		AppRun.end();
	}

	@Test
	public void splashOpensTheHomeTabAndTheOtherTabsAskForLogin() {
		MainActivity main = AppRun.launch();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		assertTrue(shown instanceof HomePageFragment);
		assertTrue(AppRun.texts(shown.getView()).contains("玫瑰"));

		int[] tabs = { R.id.main_about_us, R.id.main_my, R.id.main_footbar_radio, R.id.main_footbar_flower };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Intent login = shadowOf(main).getNextStartedActivity();
			assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
			assertEquals(i + 2, login.getIntExtra("flag", 0));
		}
	}
}
