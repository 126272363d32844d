/*
 * These Robolectric tests cover the share feed, search, likes, sending to WeChat, videos,
 * publishing with photos, the health check-in dialog and reuse of list rows. Each test drives
 * screens by clicks and touch events, then checks the result on screen and by fetching from the
 * test server. mainTab starts the main screen and then calls recordWeChat. recordWeChat swaps
 * Constant.WX_API for a proxy that appends each request to sent, which assertSent reads by index.
 * Adapter counts of the RefreshListViews include two items beyond the content rows, the last being
 * the footer, hence checks such as 5 + 2. frame advances the main looper 50 ms so rows are laid
 * out before they are read.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.seldevik.app.data.Constant;
import com.seldevik.app.fragment.FirstFragment;
import com.seldevik.app.fragment.FiveFragment;
import com.seldevik.app.fragment.SecondFragment;
import com.seldevik.app.login.LoginActivity;
import com.seldevik.app.view.MySearchView;
import com.seldevik.app.view.RefreshListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ContentTest extends AppHost {
	/**
	 * Requests handed to the WeChat API, in order, filled by the proxy from recordWeChat; JUnit
	 * makes a fresh instance for each test, so the list starts empty.
	 */
	private final List<SendMessageToWX.Req> sent = new ArrayList<>();

	@Test
	public void shareFeedPagesRefreshesAndShowsRows() throws Exception {
		RefreshListView list = feed();
		View row = row(list, 0);
		assertEquals("张三", text(row, R.id.tv_username));
		assertEquals("8", text(row, R.id.tv_dianzan));
		LinearLayout tags = (LinearLayout) row.findViewById(R.id.ll_label);
		assertEquals("# 养生", ((TextView) tags.getChildAt(0)).getText().toString());
		// The first share's pictures fill one table row of two cells.
		assertEquals(2, ((TableRow) ((TableLayout) row.findViewById(R.id.tb_layout_pics)).getChildAt(0)).getChildCount());

		loadMore(list);
		// Page 2 adds a single share, giving six content rows plus the two extra items.
		waitUntil(() -> list.getAdapter().getCount() == 6 + 2);
		loadMore(list); // page 3 is empty: nothing added
		// The footer is the last visible child and its first child is the loading view; it shows
		// while page 3 is being asked for and hides once the empty reply is handled.
		View footer = ((LinearLayout) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitUntil(() -> footer.getVisibility() == View.GONE);
		assertEquals(6 + 2, list.getAdapter().getCount());

		fetch("/json_fenxiang_dianzan.asp?unid=106&uid=1"); // someone likes it meanwhile
		pull(list);
		// The refresh goes back to page 1 alone, five rows, and the first row now shows the like
		// added on the server.
		waitUntil(() -> list.getAdapter().getCount() == 5 + 2 && "9".equals(text(row(list, 0), R.id.tv_dianzan)));
	}

	@Test
	public void aFailedRefreshKeepsTheShownShares() throws Exception {
		RefreshListView list = feed();
		server.stop();
		pull(list);
		afterTasks(); // the refresh's task has run
		assertEquals(5 + 2, list.getAdapter().getCount());
		assertEquals("张三", text(row(list, 0), R.id.tv_username));
	}

	@Test
	public void aShareWithElevenTagsShowsThemAll() throws Exception {
		// The tags go in URL-encoded as %23, one '#' before each of the eleven letters.
		fetch("/json_user_fenxiang_add.asp?id=1&title=t&content=c&tag=%23a%23b%23c%23d%23e%23f%23g%23h%23i%23j%23k");
		LinearLayout tags = (LinearLayout) row(feed(), 0).findViewById(R.id.ll_label);
		assertEquals(11, tags.getChildCount());
		assertEquals("# k", ((TextView) tags.getChildAt(10)).getText().toString());
	}

	@Test
	public void searchByKeywordOrByATagOfARow() throws Exception {
		RefreshListView list = feed();
		Activity feed = (Activity) list.getContext();
		MySearchView box = (MySearchView) feed.findViewById(R.id.searchView);
		View go = feed.findViewById(R.id.iv_searchView_btn);
		box.requestFocus();
		// The search button shows once the box has focus.
		assertEquals(View.VISIBLE, go.getVisibility());
		// Remembers the last started intent; if the empty-keyword click started nothing, the same
		// intent is still the latest afterwards.
		Intent last = shadowOf(feed).peekNextStartedActivity();
		go.performClick(); // an empty keyword does nothing
		assertSame(last, shadowOf(feed).peekNextStartedActivity());
		box.setText("睡眠");
		go.performClick();
		Activity search = follow(feed);
		ListView found = (ListView) search.findViewById(R.id.list_view);
		waitUntil(() -> found.getAdapter().getCount() == 2);
		// The results screen titles itself with the keyword after a '#'.
		assertEquals("#睡眠", text(search.findViewById(R.id.toolbar), R.id.tv_toolbar_title));
		assertEquals("王医生", text(row(found, 0), R.id.tv_username));

		((LinearLayout) row(list, 0).findViewById(R.id.ll_label)).getChildAt(1).performClick(); // "# 茶饮"
		Activity byTag = follow(feed);
		ListView tagged = (ListView) byTag.findViewById(R.id.list_view);
		waitUntil(() -> tagged.getAdapter().getCount() == 2);
		assertEquals("刘老师", text(row(tagged, 1), R.id.tv_username));
	}

	@Test
	public void aLikeRaisesTheCountOnceOnScreenAndOnTheServer() throws Exception {
		// The count rises on screen at once, and the heart stops taking clicks, so a second tap
		// cannot add another like; the server's count is then polled until it shows 9.
		View row = row(feed(), 0);
		View heart = row.findViewById(R.id.iv_btn_dianzan);
		heart.performClick();
		assertEquals("9", text(row, R.id.tv_dianzan));
		assertFalse(heart.isClickable());
		waitUntil(() -> "9".equals(new JSONArray(fetch("/json_fenxiang_new.asp?page=1")).getJSONObject(0).getString("fenxiang_dianzan")));
	}

	@Test
	public void aShareIsReadAndSentToWeChat() throws Exception {
		RefreshListView list = feed();
		Activity feed = (Activity) list.getContext();
		row(list, 0).findViewById(R.id.tv_content).performClick();
		Activity detail = follow(feed);
		String page = Constant.getSdkUrl() + "/web_news_info.asp?unid=106";
		assertEquals(page, shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
		// The detail page's WebView never loads mixed content.
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) detail.findViewById(R.id.webview)).getSettings().getMixedContentMode());
		assertTrue(fetch("/web_news_info.asp?unid=106").contains("<title>春季养肝茶</title>"));

		// Chat is sent first, then the timeline, so sent holds the session request at 0 and the
		// timeline request at 1.
		share(detail, R.id.ll_btn_wechat);
		share(detail, R.id.ll_btn_friend);
		assertSent(0, "春季养肝茶", Constant.getInfoUrl() + "?unid=106", SendMessageToWX.Req.WXSceneSession);
		assertSent(1, "春季养肝茶", Constant.getInfoUrl() + "?unid=106", SendMessageToWX.Req.WXSceneTimeline);
	}

	@Test
	public void videosArePagedPlayedWithTheirCoverAndShared() throws Exception {
		RefreshListView list = videos();
		Activity videos = (Activity) list.getContext();
		loadMore(list); // page 2 is empty
		View footer = ((LinearLayout) list.getChildAt(list.getChildCount() - 1)).getChildAt(0);
		waitUntil(() -> footer.getVisibility() == View.GONE);
		// The server has two videos, so after the empty page 2 the count stays at 2 + 2.
		assertEquals(2 + 2, list.getAdapter().getCount());

		row(list, 0).findViewById(R.id.iv_cover).performClick();
		Intent play = next(videos);
		assertEquals(Constant.getSdkUrl() + "/img/video/501.png", play.getBundleExtra("bundle").getString("cover_url"));
		// The player is built from the intent the list started, so it gets the same bundle with
		// the cover address.
		ActivityController<VideoPlayActivity> playing = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
		Activity player = playing.get();
		assertEquals(Constant.getVedioUrl() + "?unid=501", shadowOf((WebView) player.findViewById(R.id.mWebView)).getLastLoadedUrl());
		assertTrue(fetch("/web_shipin_info.asp?unid=501").contains("/video/501.mp4"));
		share(player, R.id.ll_btn_wechat);
		assertSent(0, "八段锦教学", Constant.getVedioUrl() + "?unid=501", SendMessageToWX.Req.WXSceneSession);
		Configuration turned = new Configuration(player.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Turns the screen to landscape through the controller; if the activity were recreated,
		// get would return a new instance and assertSame would fail.
		playing.configurationChange(turned);
		assertSame(player, playing.get()); // turned in place, the page not reloaded
		// In landscape the toolbar is hidden.
		assertEquals(View.GONE, player.findViewById(R.id.toolbar_layout).getVisibility());
	}

	@Test
	public void theDiscoverTabOpensItsFeaturedShareAndVideo() throws Exception {
		Activity main = mainTab(R.id.navigation_share);
		View tab = tab(main, SecondFragment.class);
		waitUntil(() -> "八段锦教学".equals(text(tab, R.id.tv_title)));
		tab.findViewById(R.id.tb_layout_pics).performClick();
		assertOpens(next(main), ShareDetailActivity.class, Constant.getInfoUrl() + "?unid=106", "/img/share/106a.png");
		tab.findViewById(R.id.btn_play).performClick();
		assertOpens(next(main), VideoPlayActivity.class, Constant.getVedioUrl() + "?unid=501", "/img/video/501.png");
	}

	@Test
	public void myForwardsOpenTheVideoOrTheShare() throws Exception {
		Activity main = mainTab(R.id.navigation_my);
		tab(main, FiveFragment.class).findViewById(R.id.ll_btn_4).performClick();
		Activity mine = follow(main);
		ListView list = (ListView) mine.findViewById(R.id.list_view);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		row(list, 0).performClick();
		// A null cover skips the cover check, since these rows give only the address.
		assertOpens(next(mine), VideoPlayActivity.class, Constant.getVedioUrl() + "?unid=501", null);
		row(list, 1).performClick();
		assertOpens(next(mine), ShareDetailActivity.class, Constant.getInfoUrl() + "?unid=106", null);
	}

	@Test
	public void aShareWithPhotosIsPublishedAndShownInTheFeedAndTheAuthorsList() throws Exception {
		// a member who is no tutor, so his list holds only his own shares
		String code = new JSONObject(fetch("/json_sms_send.php?s=13900000002&c=1")).getString("codenum");
		fetch("/json_reg.asp?x=Li&p=654321&s=13900000002&c=" + code + "&q=");
		login("13900000002", "654321");
		start(MainActivity.class); // the app's start sets up Fresco
		MyShareActivity_old mine = start(MyShareActivity_old.class); // nothing in the tree starts it
		RefreshListView list = (RefreshListView) mine.findViewById(R.id.list_view);
		waitUntil(() -> list.getAdapter() != null);
		// Two items come off the count, leaving no content rows.
		assertEquals(0, list.getAdapter().getCount() - 2); // an empty list
		mine.findViewById(R.id.iv_toolbar_btn).performClick();
		// The share screen is started for a result, so the test starts it with that same intent
		// and later hands its result back under it.
		ShadowActivity.IntentForResult toShare = shadowOf(mine).getNextStartedActivityForResult();
		ShareActivity share = start(ShareActivity.class, toShare.intent);

		// Marks external storage mounted before any photo is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FlexboxLayout photos = (FlexboxLayout) share.findViewById(R.id.flexlayout);
		View add = share.findViewById(R.id.iv_add_pic);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		Files.write(png.toPath(), new URL(Constant.getSdkUrl() + "/img/photo.png").openStream().readAllBytes());
		for (int n = 1; n <= 9; n++) {
			add.performClick();
			AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
			// The first eight photos come from the gallery (dialog item 0, a file address); the
			// ninth comes from the camera (item 1, a bitmap under "data").
			boolean camera = n == 9;
			choose.getListView().performItemClick(null, camera ? 1 : 0, 0);
			Intent picked = camera ? new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) : new Intent().setData(Uri.fromFile(png));
			shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
			int cells = n;
			// The add button is left out of the count while it is still attached, so cells counts
			// only photos.
			waitUntil(() -> photos.getChildCount() - (add.getParent() == null ? 0 : 1) == cells);
		}
		assertNull(add.getParent()); // nine photos: no more
		View first = photos.getChildAt(0);
		// A long press shows the cell's delete icon, which is its second child.
		first.performLongClick();
		((ViewGroup) first).getChildAt(1).performClick(); // its delete icon
		// One photo gone from nine, and the add button is back: 8 + 1 children.
		assertEquals(8 + 1, photos.getChildCount());
		assertSame(photos, add.getParent());

		((TextView) share.findViewById(R.id.et_title)).setText("春季养生");
		((TextView) share.findViewById(R.id.et_content)).setText("多喝温水，早睡早起。");
		((TextView) share.findViewById(R.id.et_tag)).setText("#春季#养生");
		share.findViewById(R.id.tv_toolbar_btn).performClick();
		waitUntil(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(share.isFinishing());
		// Hands the share screen's result code to mine, as the system would when the started
		// screen finishes.
		shadowOf(mine).receiveResult(toShare.intent, shadowOf(share).getResultCode(), null);
		waitUntil(() -> list.getAdapter().getCount() - 2 == 1);
		assertEquals(3, ((TableLayout) row(list, 0).findViewById(R.id.tb_layout_pics)).getChildCount()); // 3 + 3 + 2 photos

		JSONObject posted = new JSONArray(fetch("/json_fenxiang_new.asp?page=1")).getJSONObject(0);
		assertEquals("#春季#养生", posted.getString("fenxiang_tag"));
		// The posted picture addresses are joined with '#'; eight remain after the deletion.
		String[] pics = posted.getString("fenxiang_defaultpic").split("#");
		assertEquals(8, pics.length);
		assertTrue(new URL(pics[0]).openStream().readAllBytes().length > 0); // served back where the upload said
		RefreshListView feed = (RefreshListView) start(HealthInfoActivity.class).findViewById(R.id.list_view);
		waitUntil(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 5 + 2);
		// The new share is the feed's first row.
		assertEquals("Li", text(row(feed, 0), R.id.tv_username));
	}

	@Test
	public void publishingChecksLoginTitleAndContentAndGoesWithoutPhotos() throws Exception {
		// Without a login the share screen finishes at once and starts the login screen.
		ShareActivity loggedOut = start(ShareActivity.class);
		assertTrue(loggedOut.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(loggedOut).getComponent().getClassName());

		login();
		ShareActivity share = start(ShareActivity.class);
		View publish = share.findViewById(R.id.tv_toolbar_btn);
		publish.performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((TextView) share.findViewById(R.id.et_title)).setText("晨练");
		publish.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((TextView) share.findViewById(R.id.et_content)).setText("每天慢跑三十分钟。");
		publish.performClick(); // no photo, no tag
		waitUntil(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject posted = new JSONArray(fetch("/json_fenxiang_new.asp?page=1")).getJSONObject(0);
		assertEquals("晨练", posted.getString("fenxiang_title"));
		// With no photo the stored picture field is an empty string.
		assertEquals("", posted.getString("fenxiang_defaultpic"));
	}

	@Test
	public void aHealthCheckInFromTheDialogIsStoredAndSynced() throws Exception {
		Activity main = mainTab(R.id.navigation_home);
		Fragment home = fragment(main, FirstFragment.class);
		// Opens the check-in dialog through healthDialog, which calls a private method by
		// reflection.
		BlurredActivity blurred = healthDialog();
		box(0).performClick(); // 早睡早起
		box(2).performClick(); // 适量运动
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertTrue(blurred.isFinishing());
		home.onActivityResult(222, shadowOf(blurred).getResultCode(), shadowOf(blurred).getResultIntent()); // the host delivers it
		waitUntil(() -> "完成！".equals(ShadowToast.getTextOfLatestToast()));
		String today = Constant.getDateString();
		// A ticked item is stored under its key with today's date string; an unticked one reads
		// back as an empty string.
		assertEquals(today, Constant.readData(main, "1-早睡早起"));
		assertEquals("", Constant.readData(main, "1-按时吃饭"));
		// The server keeps ticked items as one-based numbers each followed by '#': boxes 0 and 2
		// give "1#3#".
		assertEquals("1#3#", new JSONArray(fetch("/json_user_jilu_list.asp?id=1")).getJSONObject(0).getString("jilu"));

		// The server now also holds item 4, which was not ticked in this app.
		fetch("/json_user_jilu_add.asp?id=1&jilu=4%23"); // checked in elsewhere meanwhile
		home.onActivityResult(111, 0, null);
		// After this call the fragment copies the server's record into local storage, so item 4
		// (box 3) gets today's date and item 3 keeps its own.
		waitUntil(() -> today.equals(Constant.readData(main, "1-多喝水")));
		assertEquals(today, Constant.readData(main, "1-适量运动"));
		healthDialog(); // ticks what is stored for today
		// The dialog ticks box 3 from what is stored, while box 1 stays clear.
		assertTrue(box(3).isChecked());
		assertFalse(box(1).isChecked());
	}

	@Test
	public void aReusedRowShowsNeitherTheLikeNorTheBadgeOfTheRowBefore() throws Exception {
		RefreshListView list = feed();
		View first = row(list, 0); // 106, recommended
		// Likes the first row, which also shows the recommended badge, before its view is reused.
		first.findViewById(R.id.iv_btn_dianzan).performClick();
		list.scrollListBy(list.getHeight()); // the user scrolls down a screen
		frame();
		// The first row's view now holds a post at least two rows further down.
		int shown = list.getPositionForView(first) - list.getHeaderViewsCount();
		assertTrue(shown >= 2); // the view now shows a post that is not recommended
		// The reused view shows the plain heart and no badge, so neither setting carries over from
		// the earlier post.
		assertEquals(R.drawable.icon_heart, shadowOf(((ImageView) first.findViewById(R.id.iv_btn_dianzan)).getDrawable()).getCreatedFromResId());
		assertNull(((ImageView) first.findViewById(R.id.iv_recommend)).getDrawable());
	}

	@Test
	public void aRefreshedListLoadsItsSecondPageNextAgain() throws Exception {
		fetch("/admin_config.asp?_page=1"); // a row a page
		Activity main = mainTab(R.id.navigation_share);
		tab(main, SecondFragment.class).findViewById(R.id.tv_btn_video).performClick();
		RefreshListView videos = (RefreshListView) follow(main).findViewById(R.id.list_view);
		twoPages(videos);
		pull(videos);
		// The refresh goes back to one row; the next load asks for page 2 again and shows two
		// rows, so the page counter was reset.
		waitUntil(() -> videos.getAdapter().getCount() == 1 + 2);
		loadMore(videos); // page 2 again
		waitUntil(() -> videos.getAdapter().getCount() == 2 + 2);

		MyShareActivity_old mine = start(MyShareActivity_old.class); // nothing in the tree starts it
		RefreshListView shares = (RefreshListView) mine.findViewById(R.id.list_view);
		twoPages(shares);
		mine.findViewById(R.id.iv_toolbar_btn).performClick();
		// Result code 1 makes the list reload from page 1.
		shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, 1, null); // back from a published share
		waitUntil(() -> shares.getAdapter().getCount() == 1 + 2);
		loadMore(shares);
		waitUntil(() -> shares.getAdapter().getCount() == 2 + 2);
	}

	@Test
	public void aVideoStillOpensAfterAFailedRefresh() throws Exception {
		RefreshListView list = videos();
		Activity videos = (Activity) list.getContext();
		server.stop();
		pull(list);
		afterTasks(); // the refresh's task has run
		// After a failed refresh the second row still opens video 502.
		row(list, 1).findViewById(R.id.iv_cover).performClick();
		assertEquals("502", next(videos).getBundleExtra("bundle").getString("unid"));
	}

	@Test
	public void aPictureGoesByItsOwnDeleteIconAndAFailedUploadAddsNone() throws Exception {
		main();
		ShareActivity share = start(ShareActivity.class);
		FlexboxLayout photos = (FlexboxLayout) share.findViewById(R.id.flexlayout);
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
		Files.write(png.toPath(), new URL(Constant.getSdkUrl() + "/img/photo.png").openStream().readAllBytes());
		for (int n = 1; n <= 3; n++) {
			pick(share, png);
			int cells = n;
			// The add button is the first child, so the count is one more than the photos picked.
			waitUntil(() -> photos.getChildCount() == 1 + cells); // the add button comes first
		}
		// Copies the list of uploaded addresses so the expected one survives the later deletions.
		List<String> uploaded = new ArrayList<>(share.pic_urls);
		View first = photos.getChildAt(1), third = photos.getChildAt(3);
		// Both cells are long-pressed before either is deleted, so each one's icon is already
		// showing.
		third.performLongClick();
		first.performLongClick();
		((ViewGroup) first).getChildAt(1).performClick();
		((ViewGroup) third).getChildAt(1).performClick(); // its icon came before the first went
		((TextView) share.findViewById(R.id.et_title)).setText("晨练");
		((TextView) share.findViewById(R.id.et_content)).setText("每天慢跑三十分钟。");
		share.findViewById(R.id.tv_toolbar_btn).performClick();
		waitUntil(() -> "发布成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Only the second upload is left, and the published picture field holds just that one
		// address.
		assertEquals(uploaded.get(1), new JSONArray(fetch("/json_fenxiang_new.asp?page=1")).getJSONObject(0).getString("fenxiang_defaultpic"));

		ShareActivity again = start(ShareActivity.class);
		server.stop(); // no network
		pick(again, png);
		// With the server stopped the upload fails; the wait gives the task time to finish before
		// the cells are counted.
		Thread.sleep(1000); // the upload fails at once
		frame();
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.flexlayout)).getChildCount()); // the add button alone
	}

	private static void twoPages(RefreshListView list) throws Exception {
		// With one row per page, the first page shows one row and page 2 adds the second.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + 2);
		loadMore(list);
		waitUntil(() -> list.getAdapter().getCount() == 2 + 2);
	}

	// a photo from the gallery, as the picker hands it back
	private static void pick(ShareActivity share, File png) {
		share.findViewById(R.id.iv_add_pic).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		// Picks dialog item 0, then hands back the file's address as the started picker's result.
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	private RefreshListView videos() throws Exception {
		Activity main = mainTab(R.id.navigation_share);
		tab(main, SecondFragment.class).findViewById(R.id.tv_btn_video).performClick();
		Activity videos = follow(main);
		RefreshListView list = (RefreshListView) videos.findViewById(R.id.list_view);
		// The list is ready once both videos show: 2 + 2.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
		return list;
	}

	private RefreshListView feed() throws Exception {
		Activity main = mainTab(R.id.navigation_share);
		tab(main, SecondFragment.class).findViewById(R.id.tv_btn_info).performClick();
		Activity feed = follow(main);
		RefreshListView list = (RefreshListView) feed.findViewById(R.id.list_view);
		// The feed is ready once page 1 shows its five shares.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5 + 2);
		return list;
	}

	private Activity mainTab(int item) throws Exception {
		login();
		MainActivity main = start(MainActivity.class);
		main.findViewById(item).performClick();
		// The recorder is installed after the main screen has started.
		recordWeChat();
		return main;
	}

	private static Fragment fragment(Activity main, Class<? extends Fragment> cls) {
		// Searches the main screen's fragment manager for the first fragment of the class,
		// throwing if there is none.
		for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f;
			}
		}
		throw new AssertionError("no tab " + cls.getSimpleName());
	}

	private static View tab(Activity main, Class<? extends Fragment> cls) {
		return fragment(main, cls).getView();
	}

	// BlurredActivity's health dialog as it builds it; nothing in the tree shows it, so the host does
	private static BlurredActivity healthDialog() throws Exception {
		// Starts the screen with the extra key set to -2, then calls its private showDialog_health
		// by reflection; renaming that method breaks these tests.
		BlurredActivity blurred = start(BlurredActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlurredActivity.class).putExtra("key", -2));
		Method show = BlurredActivity.class.getDeclaredMethod("showDialog_health");
		show.setAccessible(true);
		show.invoke(blurred);
		return blurred;
	}

	private static CheckBox box(int i) {
		// The i-th child of the dialog's container is taken as a CheckBox.
		return (CheckBox) ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_container)).getChildAt(i);
	}

	private static void share(Activity screen, int target) {
		// The toolbar button opens the share dialog, and the target view inside it chooses the
		// WeChat scene.
		screen.findViewById(R.id.iv_toolbar_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(target).performClick();
	}

	private void assertSent(int i, String title, String link, int scene) {
		SendMessageToWX.Req req = sent.get(i);
		assertEquals(title, req.message.title);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(scene, req.scene);
	}

	private static void assertOpens(Intent intent, Class<? extends Activity> screen, String url, String cover) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getBundleExtra("bundle").getString("url"));
		if (cover != null) {
			assertEquals(Constant.getSdkUrl() + cover, intent.getBundleExtra("bundle").getString("cover_url"));
		}
	}

	// the host's part: WeChat is another app, so its API records what the app hands it
	private void recordWeChat() {
		// Each proxied call answers true when the method returns boolean, 0 when it returns int,
		// and null otherwise; only sendReq is recorded.
		Constant.WX_API = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[] {IWXAPI.class}, (p, m, a) -> {
			if (m.getName().equals("sendReq")) {
				sent.add((SendMessageToWX.Req) a[0]);
			}
			return m.getReturnType() == boolean.class ? true : m.getReturnType() == int.class ? 0 : null;
		});
	}

	private static View row(ListView list, int position) {
		frame();
		// Visible-child index: with one header, position 0 and first visible position 0, child 1
		// is taken.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void loadMore(RefreshListView list) {
		// Count - 2 is the last content row, since the footer is the last item.
		list.setSelection(list.getAdapter().getCount() - 2); // the last row
		frame();
		// Calls the list's scroll-state callback with idle directly, as the end of a real scroll
		// would, so the list can ask for the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pull(RefreshListView list) {
		list.setSelection(0);
		frame();
		// Presses at y 10, moves to y 400 and lifts there, a 390 px pull from the top of the list.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
		}
	}

	// lets a frame pass, so the views lay out again
	private static void frame() {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}
}
