/*
 * These Robolectric tests drive the company tab of the main screen and the news and product lists
 * it opens. They also cover an older showcase screen, a news grid and a few screens that no other
 * code opens, using clicks and synthetic touch drags on lists. Each test logs in through the
 * inherited host, starts screens and waits for the server's replies. assertPage then checks the
 * toolbar title and loaded address of the web page that was opened. The field main is set only by
 * companyTab, so tests that pass main to assertPage call companyTab first. The table helper
 * reaches the server's rows by reflection, so a test can change what is served before a screen
 * loads it.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevik.app.fragment.FirstFragment;
import com.seldevik.app.fragment.FourthFragment;
import com.seldevik.app.fragment.FourthFragment_old;
import com.seldevik.app.fragment.Fragment_Search_Share;
import com.seldevik.app.fragment.myFragement;
import com.seldevik.app.widget.StartActivity1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import backend.StandInServer;

public class CompanyTest extends AppHost {
	/**
	 * Base address that every expected page address in these tests begins with.
	 */
	private static final String SDK = "http://app.seldevik.example";
	/**
	 * Main screen started by companyTab; it stays null in tests that never call it.
	 */
	private MainActivity main;

	@Test
	public void companyTabShowsBannerNewsAndGoodsAndEachOpensItsPage() throws Exception {
		View tab = companyTab();
		TextView title = (TextView) tab.findViewById(R.id.tv_goods_title);
		// The tab fills from a server reply after it starts, so the test waits for the first
		// good's title before reading the price.
		waitUntil(() -> "红枣枸杞茶".equals(title.getText().toString()));
		assertEquals("68", ((TextView) tab.findViewById(R.id.tv_goods_price)).getText().toString());

		// Each click starts a web page from main, and assertPage takes the next started screen, so
		// every click is checked before the next one.
		bannerPage(tab, 1).performClick();
		assertPage(main, "AI智能检测", SDK + "/json_news_info.asp?unid=64");
		tab.findViewById(R.id.tb_layout_pics).performClick();
		assertPage(main, "康源新店开业", SDK + "/web_news_info.asp?unid=201");
		tab.findViewById(R.id.iv_cover).performClick();
		assertPage(main, "红枣枸杞茶", SDK + "/web_goods_info.asp?unid=301");
	}

	@Test
	public void companyNewsPagesRefreshesAndARowOpensItsArticle() throws Exception {
		companyTab().findViewById(R.id.tv_btn_info).performClick();
		Activity news = follow(main);
		ListView list = (ListView) news.findViewById(R.id.list_view);
		// The first page holds five articles; the server holds six in all, so page 2 adds only
		// one.
		waitUntil(() -> rows(list) == 5);

		refresh(list, 5); // page 1 again, not added twice
		loadMore(list, 6); // page 2 holds the last article
		loadMore(list, 6); // page 3 is empty: nothing added

		// Row 5 is the sixth article, the one that came with page 2.
		row(list, 5).findViewById(R.id.tb_layout_pics).performClick();
		assertPage(news, "春节营业时间", SDK + "/web_news_info.asp?unid=206");
	}

	@Test
	public void productsPageRefreshAndACoverOpensTheProductPage() throws Exception {
		companyTab().findViewById(R.id.tv_btn_goods).performClick();
		Activity goods = follow(main);
		ListView list = (ListView) goods.findViewById(R.id.list_view);
		waitUntil(() -> rows(list) == 5);
		refresh(list, 5);
		loadMore(list, 6);
		loadMore(list, 6); // the end: nothing added

		row(list, 4).findViewById(R.id.iv_cover).performClick();
		assertPage(goods, "艾灸贴", SDK + "/web_goods_info.asp?unid=305");

		server.stop(); // a refresh that fails keeps the shown rows, and they still open
		// Scrolling back to the first row makes the following downward drag start at the list top,
		// where a pull refreshes.
		row(list, 0);
		drag(list, list.getHeight() / 2);
		afterTasks(); // the refresh's task has run
		row(list, 0).findViewById(R.id.iv_cover).performClick();
		assertPage(goods, "红枣枸杞茶", SDK + "/web_goods_info.asp?unid=301");
	}

	@Test
	public void oldShowcaseShowsBannerAndGridAndATapOpensTheGoodsPage() throws Exception {
		login();
		start(MainActivity.class); // Fresco
		GoodActivity_old old = start(GoodActivity_old.class);
		RecyclerView grid = (RecyclerView) old.findViewById(R.id.list_view);
		// The grid shows three goods; the click takes the second cell, position 1.
		waitUntil(() -> grid.getChildCount() == 3);
		bannerPage(old.getWindow().getDecorView(), 2).performClick();
		assertPage(old, "康源新店开业", SDK + "/json_news_info.asp?unid=201");
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertPage(old, "艾灸盒", SDK + "/web_goods_info.asp?unid=402");
	}

	@Test
	public void aBannerWithoutATitleOpensItsPageFromEveryBanner() throws Exception {
		table("banner").get(2).put("title", ""); // the last banner has no title
		View company = companyTab();
		bannerPage(company, 2).performClick();
		assertPage(main, "", SDK + "/json_news_info.asp?unid=201");
		main.findViewById(R.id.navigation_home).performClick();
		// The home tab is page 0 of the main pager; its banner opens a web_news address where the
		// company tab's banner opens a json_news one.
		bannerPage(((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main_container)).getAdapter()).getItem(0).getView(), 2).performClick();
		assertPage(main, "", SDK + "/web_news_info.asp?unid=201");

		GoodActivity_old old = start(GoodActivity_old.class);
		bannerPage(old.getWindow().getDecorView(), 2).performClick();
		assertPage(old, "", SDK + "/json_news_info.asp?unid=201");
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		FourthFragment_old shop = new FourthFragment_old();
		// commitNow creates the fragment's view at once, so bannerPage can search it straight
		// away.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
		bannerPage(shop.getView(), 2).performClick();
		assertPage(host, "", SDK + "/json_news_info.asp?unid=201");
	}

	@Test
	public void oldShowcaseOpensAGoodThatHasNoId() throws Exception {
		// With unid removed from the second good, the expected address ends in "unid=" with
		// nothing after it.
		table("goods").get(1).remove("unid");
		login();
		start(MainActivity.class); // Fresco
		GoodActivity_old old = start(GoodActivity_old.class);
		RecyclerView grid = (RecyclerView) old.findViewById(R.id.list_view);
		waitUntil(() -> grid.getChildCount() == 3);
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertPage(old, "艾灸盒", SDK + "/web_goods_info.asp?unid=");
	}

	@Test
	public void leavingAPageBeforeItsReplyIsShown() throws Exception {
		login();
		start(MainActivity.class); // Fresco
		for (Fragment page : new Fragment[] {new FirstFragment(), new FourthFragment(), new FourthFragment_old()}) {
			ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
			host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
			// Reads each page's private field named handler by reflection, so renaming that field
			// breaks this test.
			Field field = page.getClass().getDeclaredField("handler");
			field.setAccessible(true);
			Handler handler = (Handler) field.get(page);
			// Polls every 20 ms, at most 1000 times (about 20 seconds), until a message with what
			// 0 is queued.
			for (int i = 0; !handler.hasMessages(0); i++) { // the reply has come, not yet shown
				assertTrue("no reply", i < 1000);
				Thread.sleep(20);
			}
			host.pause().stop().destroy(); // the user leaves
			shadowOf(Looper.getMainLooper()).idle();
			// After destroy and a drained main looper no such message is left, so the reply was
			// never delivered to the gone page.
			assertEquals(false, handler.hasMessages(0));
		}
	}

	@Test
	public void newsGridSelectsOnLongPressAndATapShowsTheItem() throws Exception {
		NewsActivity grid = start(NewsActivity.class);
		RecyclerView cells = (RecyclerView) grid.findViewById(R.id.recyclerView);
		assertEquals(100, cells.getAdapter().getItemCount());

		// A long press marks cell 7 with a light grey background and also opens the screen showing
		// its unid.
		cells.findViewHolderForAdapterPosition(7).itemView.performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		View cell = cells.findViewHolderForAdapterPosition(7).itemView;
		assertEquals(Color.LTGRAY, ((ColorDrawable) cell.getBackground()).getColor());
		assertEquals("unid：7", ((TextView) follow(grid).findViewById(R.id.news_display_tv)).getText().toString());

		cells.findViewHolderForAdapterPosition(2).itemView.performClick();
		Activity shown = follow(grid);
		assertEquals("unid：2", ((TextView) shown.findViewById(R.id.news_display_tv)).getText().toString());
		back(shown);
		back(grid);
		assertTrue(shown.isFinishing() && grid.isFinishing());
	}

	@Test
	public void leftoverScreensOpen() throws Exception {
		// TestActivity's content view holds exactly one child.
		assertEquals(1, ((ViewGroup) start(TestActivity.class).findViewById(android.R.id.content)).getChildCount());
		assertNotNull(start(StartActivity1.class).findViewById(R.id.img_start));
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Both fragments go into the same host, which setup has already resumed, so commitNow
		// leaves each one resumed.
		for (Fragment f : new Fragment[] {new myFragement(), new Fragment_Search_Share()}) {
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
			assertEquals(true, f.isResumed());
		}
	}

	/** The company tab of a logged-in user's main screen. */
	private View companyTab() throws Exception {
		login();
		main = start(MainActivity.class);
		// Clicking the navigation item selects the company tab, page index 3 of the main pager,
		// before its view is read.
		main.findViewById(R.id.navigation_change).performClick();
		return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_main_container)).getAdapter()).getItem(3).getView();
	}

	/** The rows of one of the stand-in's tables, to change what it serves. */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> table(String name) throws Exception {
		// Reads the server's private field store and then that object's private field tables by
		// reflection; both names must match the server's code.
		Field store = StandInServer.class.getDeclaredField("store");
		store.setAccessible(true);
		Object s = store.get(server);
		Field tables = s.getClass().getDeclaredField("tables");
		tables.setAccessible(true);
		// The map goes from a table name to its rows, each row a column-to-value map; the list is
		// returned as held, so edits reach what the server serves.
		return ((Map<String, List<Map<String, String>>>) tables.get(s)).get(name);
	}

	/** The given page of the banner in the view, once the banner has its pages. */
	private static View bannerPage(View in, int position) throws Exception {
		// The banner's first child is taken as its ViewPager.
		ViewPager pager = (ViewPager) ((ViewGroup) in.findViewById(R.id.banner)).getChildAt(0);
		waitUntil(() -> pager.getAdapter() != null);
		// Jumps without animation, then drains the main looper so the pager lays out the page.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The shown page is the child whose left edge equals the pager's scroll offset; with pages
		// 480 px wide, position 2 scrolls to 960 and the page laid at 960 is returned.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		// Fails the test when no child lines up with the scroll offset.
		throw new AssertionError("no banner page " + position);
	}

	/** The view of the list's row at that position among the rows, scrolled into sight. */
	private static View row(ListView list, int position) {
		list.setSelection(list.getHeaderViewsCount() + position);
		shadowOf(Looper.getMainLooper()).idle();
		// Child indexes count only visible rows; with one header, position 5 and first visible
		// position 4, the child taken is 1 + 5 - 4 = 2.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** The screen opened from the given one is the web page of that title and address. */
	private static void assertPage(Activity from, String title, String url) throws Exception {
		Activity page = follow(from);
		assertEquals(WebViewActivity.class, page.getClass());
		assertEquals(title, ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private static int rows(ListView list) {
		// Zero before the list has an adapter; otherwise the count minus headers and footers, so 7
		// items with one header and one footer give 5.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Drags the list up until its end shows and the next page is asked for; waits for that page. */
	private static void loadMore(ListView list, int rows) throws Exception {
		// The last adapter item is the footer; its first child is the loading view, which shows
		// while a page is being fetched.
		View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		// Drags up by nearly the list height, at most ten times, until the loading view shows.
		for (int i = 0; footer.getVisibility() != View.VISIBLE; i++) {
			assertTrue("no load-more", i < 10);
			drag(list, 40 - list.getHeight());
		}
		// The loading view hides again once the page's reply has been handled, so the count is
		// read only then.
		waitUntil(() -> footer.getVisibility() == View.GONE);
		assertEquals(rows, rows(list));
	}

	/** Pulls the list down from its top until it refreshes; waits for the new first page. */
	private static void refresh(ListView list, int rows) throws Exception {
		Object before = list.getAdapter();
		drag(list, list.getHeight() / 2);
		// The test treats a new adapter object as the sign that the refreshed first page has
		// arrived, so a refresh that reuses the old adapter would time out here.
		waitUntil(() -> list.getAdapter() != before);
		assertEquals(rows, rows(list));
	}

	/** A slow finger drag over the list (no fling) by dy pixels. */
	private static void drag(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		// A downward drag starts 20 px below the top and an upward one 20 px above the bottom, so
		// the whole drag stays inside the list.
		float x = list.getWidth() / 2f, y = dy > 0 ? 20 : list.getHeight() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves spaced one second apart in event time keep the speed low enough that no fling
		// follows; dy 400 moves 40 px per step.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11000, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
