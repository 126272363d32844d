/*
 * Robolectric tests of the tutors, tutor, consultation and search screens, driven through their
 * real views against the HTTP server that AppHost provides. Most tests reach their screen through
 * tutors(), which starts the main screen, drains its queued intents and waits for five tutors, or
 * through tutor(), which goes on to the first tutor. Rows are read through row(), which scrolls to
 * and lays out a row before taking its view. Pulls, page loads and WeChat shares are driven by
 * touch events, the list's idle-scroll callback and a recording proxy. Answers arrive off the main
 * thread, so checks wait with waitUntil or settle. Tests on destroyed screens pass only if the
 * late answer causes no crash and starts no screen.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevik.app.data.Constant;
import com.seldevik.app.fragment.Fragment_Consult_1;
import com.seldevik.app.fragment.Fragment_Consult_2;
import com.seldevik.app.fragment.Fragment_Tutor_1;
import com.seldevik.app.fragment.Fragment_Tutor_2;
import com.seldevik.app.fragment.Fragment_Tutors_1;
import com.seldevik.app.fragment.Fragment_Tutors_2;
import com.seldevik.app.view.RefreshListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class TutorTest extends AppHost {
	/**
	 * Requests caught by the proxy that recordWeChat installs, in call order; JUnit makes a new
	 * instance for each test, so the list starts empty each time.
	 */
	private final List<SendMessageToWX.Req> sent = new ArrayList<>();

	@Test
	public void tutorsPageAndAFollowShowsInTheFollowedTab() throws Exception {
		loggedIn();
		TutorsActivity tutors = tutors();
		RefreshListView all = list(tutors, Fragment_Tutors_1.class);
		// The first page holds five tutors; one more page brings the sixth, read back at position
		// 5.
		loadMore(all);
		waitUntil(() -> rows(all) == 6);
		assertEquals("周老师", text(row(all, 5), R.id.tv_xingming));

		Button follow = (Button) row(all, 1).findViewById(R.id.btn_attention);
		follow.performClick();
		assertEquals("已关注", follow.getText().toString());
		// The next checks call getView directly with recycled views, so they test the rows' data
		// rather than what the list shows; h moves each data position past the header views.
		ListAdapter rows = all.getAdapter();
		int h = all.getHeaderViewsCount();
		assertEquals("已关注", text(rows.getView(1 + h, null, all), R.id.btn_attention)); // the row's map keeps the follow
		assertEquals("关注", text(rows.getView(2 + h, rows.getView(1 + h, null, all), all), R.id.btn_attention)); // a reused row
		// performClick returns false when the view has no click listener, so a followed row
		// rebuilt from another row's view must lose its listener.
		assertFalse(rows.getView(1 + h, rows.getView(2 + h, null, all), all).findViewById(R.id.btn_attention).performClick()); // followed once only
		ViewPager pager = (ViewPager) tutors.findViewById(R.id.pager);
		// The follow moves the pager to the followed tab by itself; the test only waits for it.
		waitUntil(() -> pager.getCurrentItem() == 1);
		RefreshListView followed = list(tutors, Fragment_Tutors_2.class);
		pull(followed);
		waitUntil(() -> rows(followed) == 1);
		assertEquals("刘老师", text(row(followed, 0), R.id.tv_xingming));
		assertEquals("已关注", text(row(followed, 0), R.id.btn_attention));
	}

	@Test
	public void aFailedRefreshKeepsTheShownTutors() throws Exception {
		TutorsActivity tutors = tutors();
		RefreshListView all = list(tutors, Fragment_Tutors_1.class);
		// With the server stopped the pull's reload fails: the five rows loaded before must stay,
		// the header must hide again, and a row must still open its tutor with the id.
		server.stop();
		pull(all);
		afterTasks(); // the refresh's task has run
		assertEquals(5, rows(all));
		View header = header(all);
		waitUntil(() -> header.getVisibility() == View.GONE);
		row(all, 1).findViewById(R.id.iv_header).performClick();
		assertEquals("2", next(tutors).getStringExtra("id"));
	}

	@Test
	public void aFollowAnsweredAfterTheScreenIsLeftIsDropped() throws Exception {
		loggedIn();
		start(MainActivity.class);
		forgetStarted();
		// Built through a controller so the test can pause, stop and destroy the screen while the
		// follow is still being answered.
		ActivityController<TutorsActivity> tutors = Robolectric.buildActivity(TutorsActivity.class).setup();
		RefreshListView all = list(tutors.get(), Fragment_Tutors_1.class);
		waitUntil(() -> rows(all) == 5);
		row(all, 0).findViewById(R.id.btn_attention).performClick();
		tutors.pause().stop().destroy();
		// Polls the server's follow list for this user until the follow is stored, so its answer
		// reaches a screen that is already destroyed.
		waitUntil(() -> fetch("/json_daoshi_guanzhu_list.asp?id=" + Constant.readData(app, "uid")).contains("王医生"));
		// No assertion follows: the test fails only if handling the late answer throws.
		settle();
	}

	@Test
	public void aSwipeMovesTheTabBar() throws Exception {
		TutorsActivity tutors = tutors();
		ViewPager pager = (ViewPager) tutors.findViewById(R.id.pager);
		pager.beginFakeDrag();
		// A negative dx drags the content left by 60% of a page, more than half, so the pager
		// settles on the next page.
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		waitUntil(() -> pager.getCurrentItem() == 1);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) tutors.findViewById(R.id.tablayout)).getChildAt(0);
		tabs.getChildAt(0).performClick(); // back to all tutors
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void aFollowWhenLoggedOutOnlyToasts() throws Exception {
		TutorsActivity tutors = tutors();
		RefreshListView all = list(tutors, Fragment_Tutors_1.class);
		row(all, 0).findViewById(R.id.btn_attention).performClick();
		assertEquals("您还没有登陆~", ShadowToast.getTextOfLatestToast());
		// The pager stays on the all-tutors tab, whereas a logged-in follow moves it to the
		// followed tab.
		assertEquals(0, ((ViewPager) tutors.findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void aTutorShowsHeaderSharesAndIntroAndSharesToWeChat() throws Exception {
		TutorActivity tutor = tutor();
		TextView name = (TextView) tutor.findViewById(R.id.tv_username);
		// The header fills in only once the tutor's details arrive, so the name is polled.
		waitUntil(() -> "王医生".equals(name.getText().toString()));
		assertEquals("中医主治医师", ((TextView) tutor.findViewById(R.id.tv_user_type)).getText().toString());

		RefreshListView shares = list(tutor, Fragment_Tutor_1.class);
		waitUntil(() -> rows(shares) == 2);
		View row = row(shares, 0);
		assertEquals("王医生", text(row, R.id.tv_username));
		assertEquals("5", text(row, R.id.tv_dianzan));
		loadMore(shares); // the second page is empty
		// The footer's first child is the loading view: shown right after the scroll asks for the
		// empty second page and hidden once that page arrives with no rows.
		View footer = ((ViewGroup) shares.getChildAt(shares.getChildCount() - 1)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitUntil(() -> footer.getVisibility() == View.GONE);
		assertEquals(2, rows(shares));

		WebView intro = (WebView) fragment(tutor, Fragment_Tutor_2.class).getView().findViewById(R.id.webview);
		assertEquals(Constant.getSdkUrl() + "/json_daoshi_jianjie.asp?id=1", shadowOf(intro).getLastLoadedUrl());

		// The proxy has to be in place before the share dialog is used, as the test expects the
		// dialog's WeChat button to hand its request to Constant.WX_API.
		recordWeChat();
		tutor.findViewById(R.id.iv_toolbar_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_btn_wechat).performClick();
		assertEquals(1, sent.size());
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(Constant.getSdkUrl() + "/web_daoshi_info.asp?id=1", ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
		assertEquals("王医生", sent.get(0).message.title);
	}

	@Test
	public void laterSharesKeepTheirTitleAndAFailedRefreshEnds() throws Exception {
		TutorActivity tutor = tutor();
		RefreshListView shares = list(tutor, Fragment_Tutor_1.class);
		waitUntil(() -> rows(shares) == 2);
		fetch("/admin_config.asp?_page=1"); // one share a page
		// With the smaller page size the pull reloads page 1, now one share long, and loadMore
		// then fetches page 2.
		pull(shares);
		waitUntil(() -> rows(shares) == 1);
		loadMore(shares);
		waitUntil(() -> rows(shares) == 2);
		// The second row came from page 2, so the title in the started screen's bundle shows that
		// later pages keep their own data.
		row(shares, 1).findViewById(R.id.tv_content).performClick();
		assertEquals("山药小米粥", next(tutor).getBundleExtra("bundle").getString("title"));

		server.stop();
		// With the server stopped the pull fails: the header must hide again and both loaded rows
		// stay.
		pull(shares);
		View header = header(shares);
		waitUntil(() -> header.getVisibility() == View.GONE);
		assertEquals(2, rows(shares));
	}

	@Test
	public void followingFromATutorOpensTheFollowedTab() throws Exception {
		loggedIn();
		TutorActivity tutor = tutor();
		tutor.findViewById(R.id.btn_attention).performClick();
		waitUntil(() -> shadowOf(tutor).peekNextStartedActivity() != null);
		Activity tutors = follow(tutor);
		assertEquals(1, ((ViewPager) tutors.findViewById(R.id.pager)).getCurrentItem());
		RefreshListView followed = list((FragmentActivity) tutors, Fragment_Tutors_2.class);
		waitUntil(() -> rows(followed) == 1);
		assertEquals("王医生", text(row(followed, 0), R.id.tv_xingming));
	}

	@Test
	public void aPostedQuestionIsListedAndOpensItsReplies() throws Exception {
		loggedIn();
		ConsultNowActivity ask = start(ConsultNowActivity.class);
		((EditText) ask.findViewById(R.id.et_title)).setText("失眠怎么调理");
		((EditText) ask.findViewById(R.id.et_content)).setText("最近总是睡不着");
		ask.findViewById(R.id.tv_toolbar_btn).performClick();
		// The toast and the consult screen come only after the server answers, so the test waits
		// for the started intent first.
		waitUntil(() -> shadowOf(ask).peekNextStartedActivity() != null);
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		ConsultActivity consult = (ConsultActivity) follow(ask);

		ListView mine = list(consult, Fragment_Consult_1.class);
		waitUntil(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		View question = row(mine, 0);
		assertEquals("失眠怎么调理", text(question, R.id.tv_name));
		// Only a date-first format is checked, as the value depends on when the test runs.
		assertTrue(text(question, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d .*"));
		assertEquals("最近总是睡不着", text(question, R.id.tv_content));
		// A second consult screen is started and left to load before the first screen's rows are
		// checked again.
		ListView again = list(start(ConsultActivity.class), Fragment_Consult_1.class);
		waitUntil(() -> again.getAdapter() != null);
		assertSame(consult, mine.getAdapter().getView(0, null, mine).getContext()); // rows of the first screen stay its own
		shadowOf(mine).performItemClick(0);
		Intent reply = next(consult);
		assertEquals(ConsultReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertTrue(reply.getStringExtra("unid").matches("\\d+"));
		start(ConsultReplyActivity.class, reply);

		ListView notices = list(consult, Fragment_Consult_2.class);
		shadowOf(notices).performItemClick(0);
		Activity notice = follow(consult);
		assertEquals(10, ((ListView) notice.findViewById(R.id.list_view)).getAdapter().getCount());
	}

	@Test
	public void noQuestionsShowsTheDialogAndClosesTheScreen() throws Exception {
		loggedIn();
		ConsultActivity consult = start(ConsultActivity.class);
		// With no questions the consult screen finishes itself and starts BlurredActivity with key
		// 2, whose dialog must show.
		waitUntil(consult::isFinishing);
		Intent blurred = next(consult);
		assertEquals(BlurredActivity.class.getName(), blurred.getComponent().getClassName());
		assertEquals(2, blurred.getIntExtra("key", 0));
		start(BlurredActivity.class, blurred);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void noQuestionsAnsweredAfterTheScreenIsLeftAreDropped() throws Exception {
		loggedIn();
		ActivityController<ConsultActivity> consult;
		try (Socket slow = new Socket("localhost", server.port())) { // the stand-in's one thread waits for this body
			// Content-Length promises one body byte that is never written, so the server stays
			// busy on this request and the screen's own request gets no answer until the socket
			// closes at the end of the try.
			slow.getOutputStream().write("POST / HTTP/1.1\r\nContent-Length: 1\r\n\r\n".getBytes());
			consult = Robolectric.buildActivity(ConsultActivity.class).setup();
			consult.pause().stop().destroy();
		}
		// Closing the socket lets the held request end; settle then gives the screen's answer time
		// to arrive after destroy.
		settle();
		// Unlike noQuestionsShowsTheDialogAndClosesTheScreen, the destroyed screen must not start
		// BlurredActivity.
		assertEquals(null, shadowOf(consult.get()).getNextStartedActivity());
	}

	@Test
	public void askingNeedsALoginAndATitleOnly() throws Exception {
		ConsultNowActivity ask = start(ConsultNowActivity.class);
		((EditText) ask.findViewById(R.id.et_title)).setText("标题");
		ask.findViewById(R.id.tv_toolbar_btn).performClick();
		assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());

		loggedIn();
		ConsultNowActivity again = start(ConsultNowActivity.class);
		// An empty title is refused first; a title with no content is then accepted, and its
		// success toast comes after the server answers.
		again.findViewById(R.id.tv_toolbar_btn).performClick();
		assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
		((EditText) again.findViewById(R.id.et_title)).setText("标题");
		again.findViewById(R.id.tv_toolbar_btn).performClick(); // no content
		waitUntil(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void typedTextIsSearched() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		((SearchView) search.findViewById(R.id.searchView)).setQuery("养生茶", true);
		assertEquals("养生茶", ShadowToast.getTextOfLatestToast());
		back(search);
		assertTrue(search.isFinishing());
	}

	@Test
	public void voiceSearchEndsInTheEnginesError() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		search.findViewById(R.id.iv_voice).performClick();
		assertEquals("没有语音引擎，无法语音识别", ShadowToast.getTextOfLatestToast());
	}

	// logged in, with the main screen the login opens left aside
	private void loggedIn() throws Exception {
		login();
		// Waits for that screen's intent so the drain below removes it as well.
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		forgetStarted();
	}

	// screens started before the job's own
	private static void forgetStarted() {
		// getNextStartedActivity removes one intent per call, so the empty loop drains the queue
		// until it returns null; later checks see only intents started after this point.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	// the tutors screen with its first page, after the main screen (which starts Fresco)
	private static TutorsActivity tutors() throws Exception {
		start(MainActivity.class);
		forgetStarted();
		TutorsActivity tutors = start(TutorsActivity.class);
		RefreshListView all = list(tutors, Fragment_Tutors_1.class);
		waitUntil(() -> rows(all) == 5);
		return tutors;
	}

	// the tutors screen → the first tutor's header → TutorActivity
	private static TutorActivity tutor() throws Exception {
		TutorsActivity tutors = tutors();
		row(list(tutors, Fragment_Tutors_1.class), 0).findViewById(R.id.iv_header).performClick();
		return (TutorActivity) follow(tutors);
	}

	// the host's part: WeChat is another app, so its API records what the app hands it
	private void recordWeChat() {
		// Every IWXAPI call goes to this handler; only sendReq calls are recorded.
		Constant.WX_API = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[] {IWXAPI.class}, (p, m, a) -> {
			if (m.getName().equals("sendReq")) {
				sent.add((SendMessageToWX.Req) a[0]);
			}
			// Boolean methods answer true, int methods 0 and all others null; a method returning
			// any other primitive type would throw NullPointerException, as a proxy cannot return
			// null for it.
			return m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? 0 : null;
		});
	}

	private static Fragment fragment(FragmentActivity host, Class<? extends Fragment> cls) {
		// The first added fragment of the class wins; if there is none, the test fails with the
		// class's name.
		for (Fragment f : host.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	@SuppressWarnings("unchecked")
	private static <T extends ListView> T list(FragmentActivity host, Class<? extends Fragment> cls) {
		// The caller's target type decides the cast, so asking for RefreshListView where the view
		// is a plain ListView throws ClassCastException at the call site.
		return (T) fragment(host, cls).getView().findViewById(R.id.list_view);
	}

	private static int rows(ListView list) {
		// Counts data rows only, since a list with headers or footers counts them in its adapter:
		// a count of 7 with 1 header and 1 footer gives 5, and no adapter yet gives 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int position) {
		// Selecting scrolls the row into view; after layout it is the child at its offset from the
		// first visible position: position 5 with one header and first visible 4 is child 2.
		list.setSelection(position + list.getHeaderViewsCount());
		layout();
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	// lets the next frame lay the screen out
	private static void layout() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void loadMore(RefreshListView list) {
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount()); // the footer can't be selected
		layout();
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) { // rows taller than the screen
			list.scrollListBy(list.getHeight() / 2);
			layout();
		}
		// The list's own idle-scroll handler is called directly, as after a real fling; the test
		// relies on it to start loading the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	// the pull-down header's text
	private static View header(ListView list) {
		return ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
	}

	// lets the app's threads answer a screen that is gone
	private static void settle() throws Exception {
		// The test thread sleeps so the app's background threads can finish, then the main looper
		// runs whatever they posted.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pull(RefreshListView list) {
		list.setSelection(0);
		layout();
		// Down at y 10 and moved to y 400: a 390-pixel drag straight down from the top of the
		// list.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 400, 0));
		layout(); // the header is shown before the list is reloaded off the main thread
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 400, 0));
	}
}
