package com.quarario;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.quarario.activity.GuidePageActiivty;
import com.quarario.activity.MainActivity;

/**
 * The start: launches the app as its host would, against the replacement server, past the splash into
 * MainActivity's home tab; prints the texts on the screen and writes a PNG of the window. It asserts nothing.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		System.out.println("replacement server: " + AppRun.begin().baseUrl());
		try {
			Robolectric.buildActivity(GuidePageActiivty.class).setup();
			AppRun.runServices();
			AppRun.wait(2000);
			MainActivity main = AppRun.open(MainActivity.class);
			AppRun.wait(3000);
			System.out.println("screen: " + AppRun.texts(main.getWindow().getDecorView()));
			System.out.println("picture: " + AppRun.png(main, "start").getAbsolutePath());
		} finally {
			AppRun.end();
		}
	}
}
