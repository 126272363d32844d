/*
 * Robolectric tests of the points features for a logged-in seed user who starts with 200 points,
 * as the assertions show. The score centre, sign-in, ledgers, lottery tickets, service cards,
 * coupons, QR code, points shop and recharge are each covered. Ledger changes are made with fetch
 * before the app logs in, and the screens must then show them. The score as the server holds it is
 * checked with jifen. Navigation helpers tap a tab or fragment button and follow the started
 * screen, waiting until its data has loaded. confirm answers the BlurredActivity confirmations.
 * row and rowText drain the main looper before reading list rows, because the adapters fill them
 * asynchronously.
 */
package com.seldevik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.seldevik.app.data.Constant;
import com.seldevik.app.fragment.FiveFragment;
import com.seldevik.app.fragment.FirstFragment;
import com.seldevik.app.fragment.FourthFragment_old;
import com.seldevik.app.fragment.Fragment_Change_Record;
import com.seldevik.app.fragment.Fragment_Change_Shop;
import com.seldevik.app.fragment.ThirdFragment;
import com.seldevik.app.fragment.ThirdFragment_old;
import com.seldevik.app.util.QRCodeDecoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;

/** Points: score centre, sign-in, records, lottery tickets, service cards, coupons, QR code, points shop, recharge. */
public class PointsTest extends AppHost {

	@Test
	public void theScoreCentreShowsTheRulesClaimsTheBonusOnceAndOpensItsScreens() throws Exception {
		MainActivity main = main();
		Activity score = scoreCentre(main);
		int[] rules = {R.id.tv_score_1, R.id.tv_score_2, R.id.tv_score_3, R.id.tv_score_4, R.id.tv_score_5, R.id.tv_score_6, R.id.tv_score_7};
		// These are the seven rule values the score centre shows, in the order of the ids above.
		String[] values = {"50", "5", "20", "2", "50", "10", "50"};
		for (int i = 0; i < rules.length; i++) {
			assertEquals(values[i], text(score, rules[i]));
		}
		TextView claim = (TextView) score.findViewById(R.id.tv_score_btn_1);
		claim.performClick();
		// The claim is answered asynchronously. The button's text changing is the sign that it
		// finished.
		waitUntil(() -> "已领取".equals(claim.getText().toString()));
		// Claiming the bonus adds 50: 200 becomes 250, both on screen and on the server.
		assertEquals("250", text(score, R.id.tv_score));
		assertFalse(claim.isEnabled());
		assertEquals("250", jifen());

		// A score centre opened again must show the bonus as claimed straight away and keep the
		// button disabled.
		Activity again = scoreCentre(main); // already claimed: the button says so at once
		assertEquals("已领取", text(again, R.id.tv_score_btn_1));
		assertFalse(again.findViewById(R.id.tv_score_btn_1).isEnabled());
		int[] buttons = {R.id.tv_score_btn_2, R.id.tv_score_btn_3, R.id.tv_score_btn_5, R.id.tv_score_btn_6, R.id.tv_score_btn_7, R.id.tv_toolbar_btn};
		Class<?>[] screens = {SignActivity.class, MyQRCodeActivity.class, LotteryDrawActivity.class, AIMainActivity.class, ServiceCardActivity.class, WebViewActivity.class};
		Intent next = null;
		for (int i = 0; i < buttons.length; i++) {
			again.findViewById(buttons[i]).performClick();
			next = next(again);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Index 2 is the lottery and index 4 the service card. Both get the 50-point cost in
			// their bundle.
			if (i == 2 || i == 4) {
				assertEquals("50", next.getBundleExtra("bundle").getString("cost_score"));
			}
		}
		// The last intent comes from the toolbar button, and its web page is opened for unid 55.
		assertEquals(Constant.getInfoUrl() + "?unid=55", next.getBundleExtra("bundle").getString("url"));
		again.findViewById(R.id.tv_score_btn_4).performClick(); // back to the discover tab
		// The result goes back with no data, and the main screen then switches its pager to page
		// 1.
		shadowOf(main).receiveResult(again.getIntent(), shadowOf(again).getResultCode(), null);
		assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main_container)).getCurrentItem());
	}

	@Test
	public void theDailySignInCountsOnceADay() throws Exception {
		MainActivity main = main();
		Activity score = scoreCentre(main);
		score.findViewById(R.id.tv_score_btn_2).performClick();
		Intent signIntent = next(score);
		Activity sign = start(SignActivity.class, signIntent);
		assertEquals("200", text(sign, R.id.tv_num_score));
		assertEquals("5", text(sign, R.id.tv_total));
		sign.findViewById(R.id.ll_btn_sign).performClick();
		waitUntil(() -> sign.findViewById(R.id.ll_sign_tip3).getVisibility() == View.VISIBLE);
		// Signing in adds 5 points, so 200 becomes 205, and the day count becomes 1.
		assertEquals("205", text(sign, R.id.tv_num_score));
		assertEquals("1", text(sign, R.id.tv_sign_days));

		Activity again = start(SignActivity.class, signIntent); // the same day: already signed
		assertEquals("205", text(again, R.id.tv_num_score));
		again.findViewById(R.id.ll_btn_sign).performClick();
		// A second sign-in on the same day shows the other tip and adds nothing.
		waitUntil(() -> again.findViewById(R.id.ll_sign_tip2).getVisibility() == View.VISIBLE);
		assertEquals("205", jifen());
	}

	@Test
	public void theSignInOpensWithNoCachedRules() throws Exception {
		login();
		// none cached, as when the login could not write them
		assertTrue(new File(Constant.getDir_Path(RuntimeEnvironment.getApplication()), "cost_score").delete());
		Activity sign = start(SignActivity.class);
		assertEquals("200", text(sign, R.id.tv_num_score));
	}

	@Test
	public void theRecordsListWhatTheLedgersHold() throws Exception {
		register(); // a friend joins with the user's code: referral points and a dianfen
		fetch("/json_user_lingjifen_lingqu.asp?unid=1");
		fetch("/json_user_qiandao_add.asp?unid=1");
		fetch("/json_user_choujiang_add.asp?unid=1");
		MainActivity main = main();
		ListView scores = list(five(main, R.id.ll_btn_1));
		waitUntil(() -> scores.getAdapter() != null);
		// The newest entries come first: the ticket purchase made last is row 0.
		String[][] rows = {{"兑换抽奖券", "-50"}, {"每日签到", "+5"}, {"注册奖励", "+50"}, {"推荐奖励：李四", "+20"}, {"转发奖励", "+2"}};
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i][0], rowText(scores, i, R.id.tv_title));
			assertEquals(rows[i][1], rowText(scores, i, R.id.tv_content));
		}
		// The ledger holds three more rows than the ones checked here.
		assertEquals(rows.length + 3, scores.getAdapter().getCount());

		ListView fans = list(five(main, R.id.ll_btn_2));
		waitUntil(() -> fans.getAdapter() != null);
		// The friend's registration shows up as one row in the second ledger.
		assertEquals(1, fans.getAdapter().getCount());
		assertEquals("新店粉：李四", rowText(fans, 0, R.id.tv_title));
		assertEquals("+1", rowText(fans, 0, R.id.tv_content));
	}

	@Test
	public void aTicketIsBoughtOnceAfterTheConfirmation() throws Exception {
		MainActivity main = main();
		Activity lottery = lottery(main);
		assertEquals("兑换奖券", text(lottery, R.id.tv_btn_tip));
		assertEquals("50", text(lottery, R.id.tv_cost_score));
		assertEquals("200", text(lottery, R.id.tv_num_score));
		assertEquals("0", text(lottery, R.id.tv_card_num));
		// The next button stays hidden until a ticket is owned.
		assertEquals(View.GONE, lottery.findViewById(R.id.ll_btn_next).getVisibility());
		// The list holds only the ticket row under its header.
		assertEquals(1, list(lottery).getAdapter().getCount()); // the ticket row under the header
		lottery.findViewById(R.id.ll_btn_lottery).performClick();
		// The confirmation must be accepted before anything is bought.
		assertEquals("您确定要兑换奖券吗？", confirm(lottery));
		waitUntil(() -> "1".equals(text(lottery, R.id.tv_card_num)));
		assertEquals(View.VISIBLE, lottery.findViewById(R.id.ll_tip2).getVisibility()); // 兑换成功, still after the reload
		// A ticket costs 50, so 200 becomes 150.
		assertEquals("150", text(lottery, R.id.tv_num_score));
		assertEquals("150", jifen());
		assertEquals(1, new JSONArray(fetch("/json_user_choujiang_list.asp?unid=1")).length());
		lottery.findViewById(R.id.ll_btn_next).performClick();
		assertEquals(MyLotteryActivity.class.getName(), next(lottery).getComponent().getClassName());
	}

	@Test
	public void withTooFewPointsTheExchangesSaySoAndAskNothing() throws Exception {
		for (int i = 0; i < 4; i++) {
			// Four tickets at 50 points use all 200 points, so the login reports a score of 0.
			fetch("/json_user_choujiang_add.asp?unid=1"); // all 200 points spent before this login
		}
		MainActivity main = main(); // the login brings the score, 0
		for (Activity screen : new Activity[] {lottery(main), serviceCard(main)}) {
			screen.findViewById(R.id.ll_btn_lottery).performClick();
			// The confirmation is still shown and accepted, and only after that does the
			// not-enough tip appear.
			confirm(screen);
			waitUntil(() -> screen.findViewById(R.id.ll_tip3).getVisibility() == View.VISIBLE);
		}
		// The counts are unchanged, with four tickets and no cards, so neither exchange went
		// through.
		assertEquals(4, new JSONArray(fetch("/json_user_choujiang_list.asp?unid=1")).length());
		assertEquals(0, new JSONArray(fetch("/json_user_huizhenka_list.asp?unid=1")).length());
	}

	@Test
	public void aPausedExchangeShowsItsWindowAndCannotBeTapped() throws Exception {
		fetch("/admin_config.asp?_pause=1"); // the operator pauses the exchanges
		MainActivity main = main();
		Activity[] screens = {lottery(main), serviceCard(main)};
		String[] headers = {"/json_choujiang_list.asp?unid=1", "/json_huizhenka_list.asp?unid=1"};
		for (int i = 0; i < screens.length; i++) {
			Activity screen = screens[i];
			// While paused, the button text changes, the button is disabled and the window tip is
			// shown.
			assertEquals("暂停兑换", text(screen, R.id.tv_btn_tip));
			assertFalse(screen.findViewById(R.id.ll_btn_lottery).isEnabled());
			assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_tip4).getVisibility());
			JSONObject header = new JSONArray(fetch(headers[i])).getJSONObject(0);
			// Status "6" in each list's first entry marks the paused state, and the window times
			// shown come from the same entry.
			assertEquals("6", header.getString("status"));
			assertEquals(header.getString("time_duihuan_jiezhi"), text(screen, R.id.tv_time_start));
			assertEquals(header.getString("time_duihuan_kaishi"), text(screen, R.id.tv_time_end));
		}
	}

	@Test
	public void onlyMembersExchangeTicketsAndServiceCards() throws Exception {
		register();
		// The friend logs in, so the screens run for a user who is not a member.
		login("13900000002", "abc12345");
		MainActivity main = start(MainActivity.class);
		for (Activity screen : new Activity[] {lottery(main), serviceCard(main)}) {
			screen.findViewById(R.id.ll_btn_lottery).performClick();
			assertEquals("您还不是健康会员，请联系加盟店开通", ShadowToast.getTextOfLatestToast());
			// String.valueOf turns a missing intent into "null", so the check also passes when
			// nothing was started.
			assertFalse(String.valueOf(shadowOf(screen).peekNextStartedActivity()).contains("BlurredActivity")); // no confirmation
		}
	}

	@Test
	public void myTicketsListAndADrawnTicketIsRedeemedInItsWindow() throws Exception {
		MainActivity main = main();
		Activity none = five(main, R.id.ll_btn_3);
		waitUntil(() -> list(none).getAdapter() != null);
		// An empty ticket list is reported with a toast.
		assertEquals("你没有抽奖券！", ShadowToast.getTextOfLatestToast());

		fetch("/json_user_choujiang_add.asp?unid=1");
		ListView tickets = list(five(main, R.id.ll_btn_3));
		waitUntil(() -> tickets.getAdapter() != null && tickets.getAdapter().getCount() == 1);
		assertEquals("开奖啦，点击奖券兑奖", rowText(tickets, 0, R.id.tv_no));
		assertTrue(rowText(tickets, 0, R.id.tv_tip).startsWith("兑奖时间："));
		shadowOf(tickets).performItemClick(0);
		// The second tap comes before the first answer. Only the end state is checked.
		shadowOf(tickets).performItemClick(0); // tapped again before the answer
		// The server marks the redeemed ticket with zhuangtai "1".
		waitUntil(() -> "1".equals(new JSONArray(fetch("/json_user_choujiang_list.asp?unid=1")).getJSONObject(0).getString("zhuangtai")));
		// A redeemed ticket's image is drawn at alpha 0.5 once the list reloads.
		waitUntil(() -> row(tickets, 0) != null && row(tickets, 0).findViewById(R.id.iv_ticket).getAlpha() == 0.5f);
	}

	@Test
	public void aServiceCardIsExchangedAndListedWithMyCards() throws Exception {
		MainActivity main = main();
		Activity none = five(main, R.id.ll_btn_7);
		waitUntil(() -> list(none).getAdapter() != null);
		// An empty card list is reported with its own toast.
		assertEquals("没有服务卡！", ShadowToast.getTextOfLatestToast());

		Activity card = serviceCard(main);
		assertEquals("50", text(card, R.id.tv_cost_score));
		assertEquals("0", text(card, R.id.tv_card_num));
		assertEquals(View.GONE, card.findViewById(R.id.ll_btn_next).getVisibility());
		card.findViewById(R.id.ll_btn_lottery).performClick();
		assertEquals("您确定要兑换专家服务卡吗？", confirm(card));
		waitUntil(() -> "1".equals(text(card, R.id.tv_card_num)));
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_tip2).getVisibility()); // 兑换成功, still after the reload
		// A card costs 50, so 200 becomes 150.
		assertEquals("150", text(card, R.id.tv_num_score));
		assertEquals("150", jifen());
		card.findViewById(R.id.ll_btn_next).performClick();
		ListView cards = list(follow(card));
		waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 1);
		// The new card's number must start with the service-card prefix.
		assertTrue(rowText(cards, 0, R.id.tv_no).startsWith("会诊服务卡 FW"));
	}

	@Test
	public void myCouponsShowTheUsableOnesWithTheirImages() throws Exception {
		fetch("/json_user_choujiang_add.asp?unid=1"); // a ticket drawn for a coupon, redeemed
		String ticket = new JSONArray(fetch("/json_user_choujiang_list.asp?unid=1")).getJSONObject(0).getString("unid");
		// The drawn ticket is redeemed for a coupon, which then appears in the coupon list.
		fetch("/json_user_choujiang_dianquan.asp?unid=1&quanid=" + ticket);
		JSONObject coupon = new JSONArray(fetch("/json_user_quan_list.asp?unid=1")).getJSONObject(0);
		ListView coupons = list(five(main(), R.id.ll_btn_6));
		waitUntil(() -> coupons.getAdapter() != null);
		assertEquals(1, coupons.getAdapter().getCount());
		assertEquals(coupon.getString("bianhao"), rowText(coupons, 0, R.id.tv_no));
		assertEquals(coupon.getString("tishi"), rowText(coupons, 0, R.id.tv_tip));
		// defaultpic "30" and "20" pick the matching cash image, and any other value picks cash10.
		int image = coupon.getString("defaultpic").equals("30") ? R.drawable.cash30 : coupon.getString("defaultpic").equals("20") ? R.drawable.cash20 : R.drawable.cash10;
		assertEquals(image, shadowOf(((ImageView) row(coupons, 0).findViewById(R.id.iv_ticket)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void myQrCodeShowsTheReferralCode() throws Exception {
		Activity qr = five(main(), R.id.ll_btn_8);
		// The QR image URL is the one saved in the user's info for unid "1".
		String erweima = Constant.getUserInfo(qr, "1").getErweima();
		// the view's controller names the picture it loads; the app's own decoder reads that picture
		assertTrue(((SimpleDraweeView) qr.findViewById(R.id.iv_qrcode)).getController().toString().contains(erweima));
		Bitmap picture = BitmapFactory.decodeStream(new URL(erweima).openStream());
		// The decoded code is the same member code that register passes as q.
		assertEquals("kangyuu1", QRCodeDecoder.syncDecodeQRCode(picture));
	}

	@Test
	public void thePointsShopListsGoodsAndRecordsAndItsLabelFollowsTheScore() throws Exception {
		login();
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		FourthFragment_old shop = new FourthFragment_old();
		FiveFragment five = new FiveFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).add(android.R.id.content, five).commitNow();
		TabLayout tabs = (TabLayout) shop.getView().findViewById(R.id.tabs);
		// The first tab's label is its fixed text followed by the current score.
		assertEquals("我的积分200", tabs.getTabAt(0).getText().toString());

		// The looper is drained so that the child fragments are created and the grid can load.
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView grid = (RecyclerView) child(shop, Fragment_Change_Shop.class).findViewById(R.id.list_view);
		waitUntil(() -> grid.getAdapter() != null);
		assertEquals(3, grid.getAdapter().getItemCount());
		// The grid lays out its rows only after another drain, so child 0 exists only after it.
		shadowOf(Looper.getMainLooper()).idle();
		View cell = grid.getChildAt(0);
		assertEquals("养生茶杯", ((TextView) cell.findViewById(R.id.tv_goods_title)).getText().toString());
		assertEquals("100积分", ((TextView) cell.findViewById(R.id.tv_goods_price)).getText().toString());
		cell.performClick();
		// Tapping a goods cell opens the info page for the goods' unid.
		assertEquals(Constant.getSdkUrl() + "/json_goods_info.asp?unid=401", next(host).getBundleExtra("bundle").getString("url"));

		((ViewPager) shop.getView().findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView orders = (ListView) child(shop, Fragment_Change_Record.class).findViewById(R.id.list_view);
		waitUntil(() -> orders.getAdapter() != null);
		assertEquals("养生茶杯", rowText(orders, 0, R.id.tv_title));
		assertEquals("已发货", rowText(orders, 0, R.id.tv_status));

		// Another login stores the new score, so the label can show it.
		fetch("/json_user_lingjifen_lingqu.asp?unid=1"); // the score changes; the next login brings it
		login();
		five.getView().findViewById(R.id.iv_setting).performClick(); // back from the settings, the "my" tab refreshes
		Intent settings = shadowOf(host).getNextStartedActivityForResult().intent;
		// A cancelled return from the settings screen is enough to refresh the "my" tab and the
		// shop label with it.
		shadowOf(host).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// After the 50-point bonus, 200 becomes 250.
		assertEquals("我的积分250", tabs.getTabAt(0).getText().toString());
	}

	@Test
	public void tooFewPointsOfferARechargeThatIsNotPaidAndAddsNoPoints() throws Exception {
		login();
		// The stored cost of 300 is more than the user's 200, so the camera button leads to the
		// not-enough dialog.
		Constant.writeData(RuntimeEnvironment.getApplication(), "1_shenzhenfen", "300"); // the diagnosis costs more than the 200 points
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ThirdFragment_old third = new ThirdFragment_old();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, third).commitNow();
		third.getView().findViewById(R.id.checkBox).performClick();
		// Ticking the box starts the agreement screen, which is taken off the queue so that the
		// next intent is the dialog.
		next(host); // the agreement
		third.getView().findViewById(R.id.iv_btn_camera).performClick();
		Activity blurred = start(BlurredActivity.class, next(host));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("积分不足", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// The left button opens the recharge screen.
		dialog.findViewById(R.id.tv_left_btn).performClick(); // 立即充值
		Activity pay = follow(blurred);
		assertEquals(WePayForScoreActivity.class, pay.getClass());
		assertEquals("微信支付暂不可用，无法充值。", text(pay, R.id.tv_content));
		// No payment is made, and the score stays at 200.
		assertEquals("200", jifen());
	}

	@Test
	public void theProductExchangeConfirmationShowsItsOnePieceText() {
		// Key 5 selects the one-piece layout, whose text sits in tv_content_2.
		start(BlurredActivity.class, new Intent(RuntimeEnvironment.getApplication(), BlurredActivity.class).putExtra("key", 5).putExtra("content", "兑换该商品？"));
		assertEquals("兑换该商品？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_2)).getText().toString());
	}

	private static View child(Fragment parent, Class<? extends Fragment> cls) {
		// The search is in the parent's child fragment manager and gives the first fragment of the
		// class. If there is none, the test fails.
		for (Fragment f : parent.getChildFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	/** Lottery tab → the exchange screen, loaded. */
	private static Activity lottery(MainActivity main) throws Exception {
		// The lottery button sits in the fragment of the smart tab, so that tab is selected first.
		main.findViewById(R.id.navigation_smart).performClick();
		fragment(main, ThirdFragment.class).findViewById(R.id.btn_lottery).performClick();
		Activity lottery = follow(main);
		waitUntil(() -> list(lottery).getAdapter() != null);
		return lottery;
	}

	/** Score centre → its service-card button, loaded. */
	private Activity serviceCard(MainActivity main) throws Exception {
		Activity score = scoreCentre(main);
		score.findViewById(R.id.tv_score_btn_7).performClick();
		Activity card = follow(score);
		waitUntil(() -> list(card).getAdapter() != null);
		return card;
	}

	/** Opens the confirmation the screen started, taps OK and hands the result back; gives its text. */
	private static String confirm(Activity from) {
		// This differs from answer in DetectionTest only in always tapping tv_ok.
		Intent request = next(from);
		Activity blurred = start(BlurredActivity.class, request);
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
		dialog.findViewById(R.id.tv_ok).performClick();
		shadowOf(from).receiveResult(request, shadowOf(blurred).getResultCode(), shadowOf(blurred).getResultIntent());
		return text;
	}

	/** The "my" tab → the row's screen. */
	private static Activity five(MainActivity main, int row) throws Exception {
		main.findViewById(R.id.navigation_my).performClick();
		fragment(main, FiveFragment.class).findViewById(row).performClick();
		return follow(main);
	}

	/** A friend (李四, 13900000002) registers with the seed user's member code. */
	private static void register() throws Exception {
		// The SMS call returns the verification code, which the registration then passes as c,
		// along with the seed user's member code as q.
		String code = new JSONObject(fetch("/json_sms_send.php?s=13900000002&c=1")).getString("codenum");
		fetch("/json_reg.asp?x=%E6%9D%8E%E5%9B%9B&p=abc12345&s=13900000002&c=" + code + "&q=kangyuu1");
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list_view);
	}

	private static View row(ListView list, int position) {
		// The drain lets any pending adapter changes lay out rows before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		// A ListView only holds views for visible rows, so the position is offset by the first
		// visible one. A row that is off screen gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** Home tab → score centre, loaded. */
	private Activity scoreCentre(MainActivity main) throws Exception {
		fragment(main, FirstFragment.class).findViewById(R.id.iv_btn_3).performClick();
		Activity score = follow(main);
		// The score text is empty until the score centre has loaded.
		waitUntil(() -> !"".equals(text(score, R.id.tv_score)));
		return score;
	}

	private static View fragment(MainActivity main, Class<? extends Fragment> cls) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The user's score at the stand-in. */
	private static String jifen() throws Exception {
		// The score is the "jifen" of the first element of the user's score array.
		return new JSONArray(fetch("/json_user_lingjifen.asp?unid=1")).getJSONObject(0).getString("jifen");
	}
}
