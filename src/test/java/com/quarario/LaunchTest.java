/*
 * Launches the app through AppRun and checks that the Home fragment fills R.id.fragment first. It
 * then checks that each of the four other tabs, reached through a login from that tab, puts its
 * own fragment there. Each loop pass signs out again so that the next tab also starts logged out.
 */
package com.quarario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.quarario.activity.MainActivity;
import com.quarario.activity.R;
import com.quarario.fragment.ClassificationFragment;
import com.quarario.fragment.HomePageFragment;
import com.quarario.fragment.MyFragment;
import com.quarario.fragment.OrderFragment;
import com.quarario.fragment.ShoppingCartFragment;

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
	public void splashOpensTheHomeTabAndTheOtherTabsAfterLogin() {
		MainActivity main = AppRun.launch();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment);
		assertTrue(shown instanceof HomePageFragment);
		assertTrue(AppRun.texts(shown.getView()).contains("玫瑰"));

		// tabs[i] and fragments[i] are paired by index. The login started from tab i is expected
		// to carry flag i + 2, so the first tab checks 2 and the last checks 5.
		int[] tabs = { R.id.main_about_us, R.id.main_my, R.id.main_footbar_radio, R.id.main_footbar_flower };
		Class<?>[] fragments = { ClassificationFragment.class, OrderFragment.class, ShoppingCartFragment.class, MyFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(i + 2, AppRun.logInFrom(main, tabs[i], "13800138000").getIntent().getIntExtra("flag", 0));
			assertTrue(fragments[i].isInstance(main.getSupportFragmentManager().findFragmentById(R.id.fragment)));
			// signs out from the My tab, which brings Home back
			main.findViewById(R.id.main_footbar_flower).performClick();
			AppRun.settle();
			main.findViewById(R.id.btn_exit).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
			AppRun.settle();
		}
	}
}
