package com.garrevan.quizmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The main tabs. */
public class TabsTest extends AppTest {
	@Test
	public void fiveTabsStartTheirScreensWithTheMember() {
		MainActivity main = start(MainActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en", "NEWS_CNT", "0");
		String[] tabs = { "Home", "Ranking", "Profile", "Bookbark", "Information" };
		Class<?>[] screens = { MenuHomeActivity.class, MenuRankingActivity.class, MenuProfileActivity.class, MenuBookmarkActivity.class, MenuInfoActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.getTabHost().setCurrentTab(i);
			Activity tab = main.getLocalActivityManager().getActivity(tabs[i]);
			assertEquals(screens[i], tab.getClass());
			assertEquals("m1", tab.getIntent().getStringExtra("MEMBER_ID"));
			assertEquals("en", tab.getIntent().getStringExtra("LANGUAGE_ISO"));
		}
		int width = main.getResources().getDisplayMetrics().widthPixels;
		assertEquals((int) (width * 0.11), main.getTabWidget().getChildTabViewAt(0).getLayoutParams().height);
		idle(3000);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void newsCountShowsAfterTwoSeconds() {
		start(MainActivity.class, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en", "NEWS_CNT", "4");
		idle(1900);
		assertNull(ShadowToast.getLatestToast());
		idle(200);
		assertEquals("4", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void noMemberGoesBackToLogin() {
		MainActivity main = start(MainActivity.class);
		assertEquals(text(R.string.login_failure), toast());
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabScreensLeaveOnSecondBackWithinTwoSeconds() {
		for (Class<? extends Activity> screen : Arrays.asList(MenuHomeActivity.class, MenuRankingActivity.class, MenuProfileActivity.class, MenuBookmarkActivity.class, MenuInfoActivity.class)) {
			Activity tab = start(screen, "MEMBER_ID", "m1", "LANGUAGE_ISO", "en");
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(text(R.string.exit_keycode_back), toast());
			idle(2100);
			tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(!tab.isFinishing());
			tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(screen.getSimpleName(), tab.isFinishing());
		}
	}
}
