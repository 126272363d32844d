// Stand-in for the app's own server and the tongue-diagnosis partner service, which can't be had
// here: the state (tables of rows filled from seed.txt and by the requests) and every endpoint of
// the back-end contract. Keys starting with '_' stay on the server.
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.StandInServer.HOST;
import static backend.StandInServer.h;
import static backend.StandInServer.html;
import static backend.StandInServer.obj;
import static java.nio.charset.StandardCharsets.UTF_8;

class Store {
	static final String[] RULES = {"zhucefen", "qiandaofen", "tuijianfen", "zhuanfafen", "choujiangfen", "jiancefen", "huizhenfen"};
	static final String[] PRIZES = {"", "一等奖：30元代金券", "二等奖：20元代金券", "三等奖：10元代金券", "四等奖：会诊服务卡", "谢谢参与"};
	final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	final Map<String, String> cfg = new LinkedHashMap<>(), sms = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Map<String, Object>> analyses = new HashMap<>();
	final Random rnd = new Random();
	Map<String, String> p;
	int next = 1000;

	// seed lines: table|key=value|key=value ('~' = http://app.seldevik.example); "config" lines fill cfg
	Store(byte[] seed) {
		for (String line : new String(seed, UTF_8).split("\n")) {
			String[] f = line.strip().split("\\|");
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 1; i < f.length; i++) {
				String v = f[i].substring(f[i].indexOf('=') + 1).replace("~", HOST);
				for (Map.Entry<String, String> e : cfg.entrySet()) // {rule} in text = that config value
					v = v.replace("{" + e.getKey() + "}", e.getValue());
				row.put(f[i].substring(0, f[i].indexOf('=')), v);
			}
			if (f[0].equals("config"))
				cfg.putAll(row);
			else if (f.length > 1 && !f[0].startsWith("//"))
				t(f[0]).add(row);
		}
	}

	List<Map<String, String>> t(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	List<Map<String, String>> where(String table, String... kv) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> row : t(table)) {
			boolean ok = true;
			for (int i = 0; i < kv.length; i += 2)
				ok &= kv[i + 1] != null && kv[i + 1].equals(row.get(kv[i]));
			if (ok)
				r.add(row);
		}
		return r;
	}

	Map<String, String> one(String table, String... kv) {
		List<Map<String, String>> r = where(table, kv);
		return r.isEmpty() ? null : r.get(0);
	}

	// new rows go first, so every table lists newest first
	Map<String, String> add(String table, String... kv) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			row.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		t(table).add(0, row);
		return row;
	}

	String q(String k) {
		String v = p.get(k);
		return v == null || v.equals("null") ? "" : v.trim();
	}

	Map<String, String> user(String k) {
		Map<String, String> u = one("user", "unid", p.get(k));
		if (u == null)
			throw new IllegalArgumentException("no such user");
		return u;
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	int cfg(String k) {
		return num(cfg.get(k));
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	String id() {
		return String.valueOf(next++);
	}

	static void inc(Map<String, String> row, String k, int d) {
		row.put(k, String.valueOf(num(row.get(k)) + d));
	}

	// every change of jifen or dianfen goes through here and leaves a ledger row
	void credit(Map<String, String> u, String kind, int d, String title) {
		inc(u, kind, d);
		add("ledger", "unid", id(), "title", title, "content", (d < 0 ? "" : "+") + d, "intime", now(), "_uid", u.get("unid"), "_kind", kind);
	}

	List<Map<String, String>> page(List<Map<String, String>> l) {
		int n = cfg("_page"), from = Math.max(num(q("page")), 1) * n - n;
		return from >= l.size() ? List.of() : l.subList(from, Math.min(from + n, l.size()));
	}

	// QR text of a member ("kangyuu<unid>") or store ("kangyus<unid>") code
	Map<String, String> referrer(String code) {
		if (code == null || code.length() < 8 || !code.startsWith("kangyu"))
			return null;
		String kind = code.charAt(6) == 'u' ? "user" : code.charAt(6) == 's' ? "store" : "";
		return one(kind, "unid", code.substring(7));
	}

	// fixed pages, shares and company news share one id space
	Map<String, String> article(String id) {
		Map<String, String> a = one("page", "unid", id);
		a = a != null ? a : one("share", "fenxiang_unid", id);
		return a != null ? a : one("news", "fenxiang_unid", id);
	}

	Map<String, Object> banner(String pic, String id, String title, String lead) {
		List<String> a = new ArrayList<>(), b = new ArrayList<>(), c = new ArrayList<>();
		for (Map<String, String> r : t("banner")) {
			a.add(r.get("pic"));
			b.add(r.get("unid"));
			c.add(r.get("title"));
		}
		return obj(pic, String.join("#", a), id, String.join("#", b), title, lead + String.join("#", c));
	}

	Map<String, Object> lottery(Map<String, String> u, String status) {
		String day = LocalDate.now() + " ";
		return obj("status", status, "jifen", u.get("jifen"), "num", "" + where("ticket", "_uid", u.get("unid")).size(),
				"time_duihuan_kaishi", day + cfg.get("_kaishi"), "time_duihuan_jiezhi", day + cfg.get("_jiezhi"));
	}

	// open within the daily window (both ends included, to the second) unless the operator paused it (_pause=1)
	boolean lotteryOpen() {
		LocalTime t = LocalTime.now().withNano(0);
		return !"1".equals(cfg.get("_pause")) && !t.isBefore(LocalTime.parse(cfg.get("_kaishi"))) && !t.isAfter(LocalTime.parse(cfg.get("_jiezhi")));
	}

	void card(String uid) {
		String id = id();
		add("card", "unid", id, "bianhao", "FW" + id, "intime", now(), "zhuangtai", "0", "tishi", "会诊服务卡 FW" + id + "（" + LocalDate.now() + "）", "_uid", uid);
	}

	List<Object> shares(List<Map<String, String>> l, String k) {
		List<Object> r = new ArrayList<>();
		for (Map<String, String> s : l)
			if ((s.get("fenxiang_title") + s.get("fenxiang_jianjie") + s.get("fenxiang_tag")).contains(k))
				r.add(s);
		return r;
	}

	Object handle(String path, Map<String, String> params, byte[] file) throws Exception {
		p = params;
		if (path.startsWith("/service/"))
			return partner(path, file);
		String code = path.startsWith("/img/qr/") ? path.substring(8).replace(".png", "") : null;
		if (code != null) // a member's or store's code as a real QR image
			return referrer(code) == null ? null : StandInServer.qr(code);
		if (path.startsWith("/img/"))
			return StandInServer.png(path);
		if (path.startsWith("/upload/"))
			return files.get(path);
		Map<String, String> u, r;
		switch (path) {
		// 1. account
		case "/json_sms_send.php": {
			String s = q("s");
			if (!s.matches("1\\d{10}") || q("c").equals("2") && one("user", "username", s) == null)
				return obj("codenum", "", "codeStatus", s.matches("1\\d{10}") ? "weizhuce" : "error");
			sms.put(s, String.format("%06d", rnd.nextInt(1000000)));
			return obj("codenum", sms.get(s), "codeStatus", "ok");
		}
		case "/json_saoma.asp":
			r = referrer(q("v"));
			return List.of(r == null ? obj("status", "error") : obj("status", "ok", "tishi", r.containsKey("dianming") ? "加盟店：" + r.get("dianming") : "推荐人：" + r.get("xingming")));
		case "/json_reg.asp": {
			String s = q("s");
			if (one("user", "username", s) != null)
				return obj("RegStatus", "zhuceguo");
			if (s.isEmpty() || q("p").isEmpty() || !q("c").equals(sms.get(s)))
				return obj("RegStatus", "error");
			sms.remove(s);
			r = referrer(q("q"));
			Map<String, String> st = r == null || r.containsKey("dianming") ? r : one("store", "unid", r.get("_store"));
			String id = id();
			u = add("user", "unid", id, "username", s, "xingming", q("x"), "xingbie", "", "nicheng", q("x"), "jifen", "0", "shouji", s,
					"dizhi", "", "dianfen", "0", "shengri", "", "touxiang", HOST + "/img/tx/" + id + ".png", "erweima", HOST + "/img/qr/kangyuu" + id + ".png",
					"zhiye", "", "sheng", "", "shi", "", "quxian", "", "jiamengdian", st == null ? "" : st.get("dianming"), "adminid", "",
					"tuijianren", r == st ? "" : r.get("xingming"), "vip", "0", "zhucefenflag", "0", "_password", q("p"), "_store", st == null ? "" : st.get("unid"));
			if (r != null && r != st)
				credit(r, "jifen", cfg("tuijianfen"), "推荐奖励：" + u.get("xingming"));
			Map<String, String> fanOf = r == st && st != null ? one("user", "unid", st.get("_owner")) : r;
			if (fanOf != null)
				credit(fanOf, "dianfen", 1, "新店粉：" + u.get("xingming"));
			return obj("RegStatus", "ok");
		}
		case "/json_login.asp": {
			u = one("user", "username", q("u"));
			if (u == null || !q("p").equals(u.get("_password")))
				return obj("LoginStatus", "error", "unid", "0");
			Map<String, Object> m = new LinkedHashMap<>(u);
			m.putAll(cfg);
			m.put("LoginStatus", "ok");
			return m;
		}
		case "/admin_config.asp": // the operator's back office: maintenance switch, version, score rules
			for (String k : p.keySet())
				if (cfg.containsKey(k))
					cfg.put(k, q(k));
			return obj("status", "ok");
		case "/json_changepass.asp":
			u = one("user", "username", q("s"));
			if (u != null && !q("p").isEmpty())
				u.put("_password", q("p"));
			return obj("FindPassStatus", u == null ? "weizhuce" : q("p").isEmpty() ? "error" : "ok");
		case "/json_user_shezhi.asp":
			u = user("unid");
			for (String k : "xingming nicheng xingbie zhiye shengri sheng shi quxian dizhi".split(" "))
				if (!q(k).isEmpty() || "".equals(p.get(k))) // a "null" value leaves the field as it was
					u.put(k, q(k));
			return obj("SheZhiStatus", "ok");
		case "/json_user_shezhi_dizhi.asp":
			u = user("id");
			for (String k : "xingming shouji youbian dizhi sheng shi quxian".split(" "))
				u.put(k.equals("youbian") ? "_addr_youbian" : k, q(k)); // the fields login hands back
			return obj("SheZhiStatus", "ok");
		case "/upfile_tx.asp":
		case "/upfile_face.asp": {
			if (file == null)
				return "";
			String name = q("_filename").replaceAll("[^\\w.-]", "_"), f = "/upload/" + id() + "_" + name;
			files.put(f, file);
			Map<String, String> owner = one("user", "unid", name.replaceAll("^[a-z]+_|\\.\\w+$", ""));
			if (owner != null && name.startsWith("tx_"))
				owner.put("touxiang", HOST + f);
			if (owner != null && name.matches("(face|tongue)_.*") && (r = one("record", "_uid", owner.get("unid"))) != null)
				r.put("_" + name.split("_")[0], HOST + f); // the photo of the detection step, on the user's latest record
			// root-relative, as SetHeaderPicActivity prefixes it; a share picture (fx_) as a full URL, as ShareActivity shows and publishes it as is
			return List.of(obj("filepath", name.startsWith("fx_") ? HOST + f : f));
		}
		// 2. score, sign-in, dianfen
		case "/json_user_lingjifen.asp": {
			u = user("unid");
			Map<String, Object> m = obj("jifen", u.get("jifen"), "zhucefenflag", u.get("zhucefenflag"));
			for (String k : RULES)
				m.put(k, cfg.get(k));
			return List.of(m);
		}
		case "/json_user_lingjifen_lingqu.asp":
			u = user("unid");
			if (u.get("zhucefenflag").equals("0")) {
				u.put("zhucefenflag", "1");
				credit(u, "jifen", cfg("zhucefen"), "注册奖励");
			}
			return List.of(obj("jifen", u.get("jifen"), "zhucefenflag", u.get("zhucefenflag")));
		case "/json_user_qiandao_add.asp": {
			u = user("unid");
			String uid = u.get("unid");
			boolean done = one("sign", "_uid", uid, "_date", "" + LocalDate.now()) != null;
			if (!done) {
				add("sign", "_uid", uid, "_date", "" + LocalDate.now());
				credit(u, "jifen", cfg("qiandaofen"), "每日签到");
			}
			int n = 0;
			while (one("sign", "_uid", uid, "_date", "" + LocalDate.now().minusDays(n)) != null)
				n++;
			return List.of(obj("status", done ? "1" : "2", "jifen", u.get("jifen"), "cishu", "" + n));
		}
		case "/json_user_jifen_list.asp":
			return where("ledger", "_uid", user("unid").get("unid"), "_kind", "jifen");
		case "/json_user_dianfen_list.asp":
			return where("ledger", "_uid", user("unid").get("unid"), "_kind", "dianfen");
		// 3. lottery tickets, service cards, coupons
		case "/json_choujiang_list.asp":
			return List.of(lottery(user("unid"), lotteryOpen() ? "1" : "6"));
		case "/json_user_choujiang_add.asp": {
			u = user("unid");
			int cost = cfg("choujiangfen");
			if (!lotteryOpen() || num(u.get("jifen")) < cost)
				return List.of(obj("status", lotteryOpen() ? "2" : "6"));
			credit(u, "jifen", -cost, "兑换抽奖券");
			// drawn at once, the prize taken from the ticket number; it may be redeemed for 7 days
			String id = id();
			int prize = num(id) % 5 + 1;
			add("ticket", "unid", id, "bianhao", "CJ" + id, "intime", now(), "zhuangtai", "0", "jifen", "" + cost, "tishi", PRIZES[prize], "huojiang", "" + prize,
					"dianji", "1", "time_userquan_kaishi", now(), "time_userquan_jieshu", LocalDateTime.now().plusDays(7).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "_uid", u.get("unid"));
			return List.of(obj("status", "1"));
		}
		case "/json_user_choujiang_dianquan.asp":
			u = user("unid");
			r = one("ticket", "unid", q("quanid"), "_uid", u.get("unid"), "dianji", "1", "zhuangtai", "0");
			if (r != null && now().compareTo(r.get("time_userquan_jieshu")) < 0) {
				r.put("zhuangtai", "1");
				int prize = num(r.get("huojiang"));
				if (prize <= 3) {
					String id = id(), v = new String[] {"", "30", "20", "10"}[prize];
					add("coupon", "unid", id, "bianhao", "Q" + id, "intime", now(), "zhuangtai", "0", "tishi", v + "元代金券，" + LocalDate.now().plusDays(30) + "前有效",
							"defaultpic", v, "status", "1", "_uid", u.get("unid"));
				} else if (prize == 4)
					card(u.get("unid"));
			}
			return where("ticket", "_uid", u.get("unid"));
		case "/json_user_choujiang_list.asp":
			return where("ticket", "_uid", user("unid").get("unid"));
		case "/json_huizhenka_list.asp": {
			u = user("unid");
			Map<String, Object> m = lottery(u, lotteryOpen() ? "1" : "6"); // the card exchange pauses with the lottery
			m.put("num", "" + where("card", "_uid", u.get("unid")).size());
			return List.of(m);
		}
		case "/json_user_huizhenka_add.asp":
			u = user("unid");
			if (num(u.get("jifen")) < cfg("huizhenfen"))
				return List.of(obj("status", "2"));
			credit(u, "jifen", -cfg("huizhenfen"), "兑换服务卡");
			card(u.get("unid"));
			return List.of(obj("status", "1"));
		case "/json_user_huizhenka_list.asp":
			return where("card", "_uid", user("unid").get("unid"));
		case "/json_user_quan_list.asp":
			return where("coupon", "_uid", user("unid").get("unid"));
		// 4. feeds, shares, videos, products, exchange shop, forwards
		case "/json_index.asp": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> s : where("share", "fenxiang_tuijian", "1")) {
				Map<String, Object> m = banner("daohang_pic", "daohang_unid", "daohang_title", "#");
				m.putAll(s);
				if (l.size() < 2)
					l.add(m);
			}
			return l.isEmpty() ? List.of(banner("daohang_pic", "daohang_unid", "daohang_title", "#")) : l;
		}
		case "/json_aifenxiang.asp": {
			List<Map<String, String>> l = where("share", "fenxiang_tuijian", "1");
			Map<String, Object> m = new LinkedHashMap<>(l.isEmpty() ? t("share").get(0) : l.get(0));
			m.putAll(t("video").get(0));
			return List.of(m);
		}
		case "/json_nyt.asp": {
			Map<String, Object> m = banner("daohang_pic", "daohang_unid", "daohang_title", "");
			for (String k : "unid title jianjie defaultpic".split(" "))
				m.put("dongtai_" + k, t("news").get(0).get("fenxiang_" + k));
			m.putAll(t("product").get(0));
			return List.of(m);
		}
		case "/json_fenxiang_new.asp":
			return page(t("share"));
		case "/json_fenxiang_search.asp":
			return shares(t("share"), q("k"));
		case "/json_fenxiang_dianzan.asp":
			u = user("uid");
			r = one("share", "fenxiang_unid", q("unid"));
			boolean liked = r == null || one("like", "_uid", u.get("unid"), "_unid", q("unid")) != null;
			if (!liked) {
				add("like", "_uid", u.get("unid"), "_unid", q("unid"));
				inc(r, "fenxiang_dianzan", 1);
			}
			return obj("status", liked ? "error" : "ok", "fenxiang_dianzan", r == null ? "0" : r.get("fenxiang_dianzan"));
		case "/json_user_fenxiang_add.asp": {
			u = user("id");
			List<String> pics = new ArrayList<>(), tags = new ArrayList<>();
			for (String s : q("pic").split("#"))
				if (!s.isBlank())
					pics.add(s);
			for (String s : q("tag").split("#"))
				if (!s.isBlank())
					tags.add(s.trim());
			if (q("title").isEmpty() && q("content").isEmpty())
				return obj("status", "error");
			add("share", "fenxiang_unid", id(), "fenxiang_title", q("title"), "fenxiang_jianjie", q("content"), "fenxiang_tag", tags.isEmpty() ? "" : "#" + String.join("#", tags),
					"fenxiang_defaultpic", String.join("#", pics), "fenxiang_dianzan", "0", "fenxiang_hits", "0", "fenxiang_tuijian", "0", "fenxiang_touxiang", u.get("touxiang"),
					"fenxiang_xingming", u.get("xingming"), "fenxiang_dianming", u.get("jiamengdian"), "fenxiang_num", "" + pics.size(), "fenxiang_zhuanfa", "0", "_uid", u.get("unid"));
			return obj("status", "ok");
		}
		case "/json_dongtai_list.asp":
			return page(t("news"));
		case "/json_shipin_list.asp":
			return page(t("video"));
		case "/json_chanpin_list.asp":
			return page(t("product"));
		case "/json_goods_list.asp": {
			List<Object> l = new ArrayList<>(t("goods"));
			Map<String, Object> m = banner("daohangpic", "daohangid", "daohangtitle", "");
			if (!l.isEmpty()) { // element 0 carries the banner too
				m.putAll(t("goods").get(0));
				l.set(0, m);
			}
			return l;
		}
		case "/json_shop_order_list.asp":
			return where("order", "_uid", user("id").get("unid"));
		case "/json_user_zhuanfa_list.asp":
			return where("forward", "_uid", user("unid").get("unid"));
		// 5. tutors and consultations
		case "/json_daoshi_list.asp":
			return page(t("tutor"));
		case "/json_daoshi_guanzhu_list.asp": {
			u = user("id");
			r = one("tutor", "id", q("daoshiid"));
			if (r != null && one("follow", "_uid", u.get("unid"), "_tid", q("daoshiid")) == null) {
				add("follow", "_uid", u.get("unid"), "_tid", q("daoshiid"));
				inc(r, "fensi", 1);
			}
			List<Object> l = new ArrayList<>();
			for (Map<String, String> f : where("follow", "_uid", u.get("unid")))
				l.add(one("tutor", "id", f.get("_tid")));
			return l;
		}
		case "/json_daoshi_info.asp":
			return where("tutor", "id", q("id"));
		case "/json_daoshi_fenxiang_list.asp": { // a tutor's shares (share rows with _tid); an id that is no tutor's: that user's own shares (_uid, MyShareActivity_old)
			List<Object> l = new ArrayList<>();
			r = one("tutor", "id", q("id"));
			for (Map<String, String> s : page(where("share", r != null ? "_tid" : "_uid", q("id")))) {
				l.add(obj("unid", s.get("fenxiang_unid"), "daoshi", s.get("fenxiang_xingming"), "daoshiid", q("id"), "touxian", r != null ? r.get("touxian") : "", "tag", s.get("fenxiang_tag"),
						"dianzan", s.get("fenxiang_dianzan"), "hits", s.get("fenxiang_hits"), "tuijian", s.get("fenxiang_tuijian"), "touxiang", s.get("fenxiang_touxiang"),
						"title", s.get("fenxiang_title"), "content", s.get("fenxiang_jianjie"), "DefaultPic", s.get("fenxiang_defaultpic")));
			}
			return l;
		}
		case "/json_daoshi_jianjie.asp":
		case "/web_daoshi_info.asp":
			r = one("tutor", "id", q("id"));
			return r == null ? html("未找到", "") : html(r.get("xingming"), "<img src=\"" + r.get("touxiang") + "\" width=\"80\"><p>" + h(r.get("touxian")) + " · 粉丝 "
					+ r.get("fensi") + "</p><p>" + h(r.get("content")) + "</p>");
		case "/json_user_zixun_add.asp":
			u = user("id");
			if (q("title").isEmpty())
				return obj("status", "error");
			add("consult", "unid", id(), "title", q("title"), "content", q("content"), "intime", now(), "zhuangtai", "0", "huida", "", "huidatime", "", "_uid", u.get("unid"), "_tid", q("daoshiid"));
			return obj("status", "ok");
		case "/json_user_zixun_list.asp":
			return where("consult", "_uid", user("id").get("unid"));
		// 6. detection, health
		case "/json_user_record_creat.asp": {
			u = user("unid");
			if (num(u.get("jifen")) < cfg("jiancefen"))
				return List.of(obj("status", "error"));
			credit(u, "jifen", -cfg("jiancefen"), "AI检测");
			String id = id();
			add("record", "unid", id, "title", "AI健康检测 " + now(), "content", "检测未完成", "_uid", u.get("unid"));
			return List.of(obj("status", "ok", "recordid", id));
		}
		case "/json_wenzhen.asp": {
			r = one("record", "unid", q("r"), "_uid", user("u").get("unid"));
			if (r == null)
				return obj("WenzhenStatus", "error");
			List<String> needs = new ArrayList<>();
			String[] names = cfg.get("_needs").split(",");
			for (String c : q("b").split(","))
				if (num(c) >= 1 && num(c) <= names.length)
					needs.add(names[num(c) - 1]);
			r.put("_needs", String.join("、", needs));
			r.put("_birth", q("s"));
			r.put("content", "调理需求：" + r.get("_needs"));
			return obj("WenzhenStatus", "ok");
		}
		case "/json_user_jiance_list.asp":
			return where("record", "_uid", user("unid").get("unid"));
		case "/web_baogao.asp": {
			r = one("record", "unid", q("unid"));
			if (r == null)
				return html("未找到", "");
			Map<String, String> tz = one("tizhi", "id", r.get("_tizhi"));
			int age = r.containsKey("_birth") ? LocalDate.now().getYear() - num(r.get("_birth").split("-")[0]) : 0;
			return html("健康检测报告", "<p>" + h(r.get("title")) + "</p>" + (r.containsKey("_face") ? "<img src=\"" + r.get("_face") + "\" width=\"120\">" : "")
					+ (r.containsKey("_tongue") ? "<img src=\"" + r.get("_tongue") + "\" width=\"120\">" : "")
					+ (age > 0 ? "<p>年龄：" + age + "</p>" : "") + "<p>" + h(r.get("content")) + "</p>"
					+ (tz == null ? "<p>舌诊：未完成</p>" : "<p>体质：" + h(tz.get("name")) + "</p><p>" + h(tz.get("advice")) + "</p>"));
		}
		case "/web_tizhi_chuli.asp": {
			Map<String, String> tz = one("tizhi", "id", q("tzid"));
			tz = tz != null ? tz : one("tizhi", "id", "1");
			if ((r = one("record", "_uid", q("id"))) != null)
				r.put("_tizhi", tz.get("id")); // the user's latest detection gets the tongue result
			return html(tz.get("name") + "调理方案", "<p>" + h(tz.get("advice")) + "</p>");
		}
		case "/json_user_jilu_add.asp": {
			u = user("id");
			r = one("jilu", "_uid", u.get("unid"), "_date", "" + LocalDate.now());
			r = r != null ? r : add("jilu", "jilu", "", "_uid", u.get("unid"), "_date", "" + LocalDate.now());
			TreeSet<Integer> ids = new TreeSet<>();
			for (String s : (r.get("jilu") + "#" + q("jilu")).split("#"))
				if (num(s) > 0)
					ids.add(num(s));
			StringBuilder b = new StringBuilder();
			for (int i : ids)
				b.append(i).append('#');
			r.put("jilu", b.toString());
			return List.of(obj("status", "ok"));
		}
		case "/json_user_jilu_list.asp":
			return where("jilu", "_uid", user("id").get("unid"), "_date", "" + LocalDate.now());
		// 7. store, feedback
		case "/json_user_jiamengdian_info.asp":
			return where("store", "unid", user("unid").get("_store"));
		case "/json_user_yijian_add.asp":
			u = user("unid");
			if (q("yijian").isEmpty())
				return obj("YijianStatus", "error");
			add("yijian", "unid", id(), "yijian", q("yijian"), "lianxi", q("lianxi"), "intime", now(), "_uid", u.get("unid"));
			return obj("YijianStatus", "ok");
		case "/json_user_yijian_list.asp": // not called by the app: the back office's view of a user's feedback, newest first
			return where("yijian", "_uid", user("unid").get("unid"));
		// 8. pages
		case "/web_news_info.asp":
		case "/json_news_info.asp":
		case "/json_appnews_info.asp": {
			r = article(q("unid"));
			if (r == null)
				return html("未找到", "<p>内容不存在</p>");
			if (r.containsKey("unid"))
				return html(r.get("title"), "<p>" + h(r.get("content")) + "</p>");
			inc(r, "fenxiang_hits", 1);
			StringBuilder b = new StringBuilder("<p>" + h(r.get("fenxiang_xingming")) + " · " + h(r.get("fenxiang_dianming")) + "</p><p>" + h(r.get("fenxiang_tag")) + "</p>");
			for (String s : r.get("fenxiang_defaultpic").split("#"))
				b.append(s.isEmpty() ? "" : "<img src=\"" + s + "\" width=\"100%\">");
			return html(r.get("fenxiang_title"), b + "<p>" + h(r.get("fenxiang_jianjie")) + "</p><p>阅读 " + r.get("fenxiang_hits") + " · 赞 " + r.get("fenxiang_dianzan") + "</p>");
		}
		case "/web_shipin_info.asp":
		case "/json_shipin_info.asp":
			r = one("video", "shipin_unid", q("unid"));
			if (r == null)
				return html("未找到", "");
			inc(r, "shipin_hits", 1);
			return html(r.get("shipin_title"), "<video src=\"" + r.get("shipin_shipin") + "\" poster=\"" + r.get("shipin_defaultpic") + "\" controls width=\"100%\"></video><p>"
					+ h(r.get("shipin_jianjie")) + "</p><p>播放 " + r.get("shipin_hits") + "</p>");
		case "/web_goods_info.asp":
		case "/json_goods_info.asp":
			if ((r = one("product", "goods_unid", q("unid"))) != null)
				return html(r.get("goods_mingcheng"), "<img src=\"" + r.get("goods_defaultpic") + "\" width=\"100%\"><p>￥" + h(r.get("goods_jiage")) + "</p><p>" + h(r.get("_content")) + "</p>");
			r = one("goods", "unid", q("unid"));
			return r == null ? html("未找到", "") : html(r.get("mingcheng"), "<img src=\"" + r.get("DefaultPic") + "\" width=\"100%\"><p>" + h(r.get("zongjifen")) + " 积分（价值￥"
					+ h(r.get("jiage")) + "）</p><p>" + h(r.get("_content")) + "</p>");
		case "/cj/": {
			StringBuilder b = new StringBuilder("<table>");
			for (Map<String, String> tk : where("ticket", "dianji", "1"))
				b.append("<tr><td>").append(tk.get("bianhao")).append("</td><td>").append(h(tk.get("tishi"))).append("</td></tr>");
			return html("开奖结果", b + "</table>");
		}
		case "/update.html":
			return html("版本更新", "<p>当前版本 " + h(cfg.get("banben")) + " 已是最新版本。</p>");
		}
		return null;
	}

	// 9. partner tongue-diagnosis service; answers {"success":true,"result":{..}} or {"success":false,"msg":".."}
	Object partner(String path, byte[] file) {
		String app = q("appId");
		Map<String, Object> a = analyses.get(q("analyseId"));
		if (app.isEmpty())
			return obj("success", false, "msg", "missing appId");
		if (path.equals("/service/v1/tongue/preAnalyse")) { // how many analyses this app has made so far
			int n = 0;
			for (Map<String, Object> x : analyses.values())
				n += app.equals(x.get("appId")) ? 1 : 0;
			return obj("success", true, "result", obj("appId", app, "analyseCount", n));
		}
		if (!path.endsWith("/analyse") && (a == null || !app.equals(a.get("appId"))))
			return obj("success", false, "msg", "unknown analyseId");
		switch (path) {
		case "/service/v2/tongue/analyse": {
			List<int[]> outline = new ArrayList<>();
			for (String o : objects(q("coordinateListJson")))
				outline.add(new int[] {field(o, "xAxis"), field(o, "yAxis")});
			if (file == null || file.length == 0 || outline.isEmpty())
				return obj("success", false, "msg", file == null ? "missing tongueImg" : "missing coordinateListJson");
			String id = id();
			analyses.put(id, obj("appId", app, "photoType", q("photoType"), "outline", outline, "image", file));
			return obj("success", true, "result", obj("analyseId", Integer.valueOf(id)));
		}
		case "/service/v2/tongue/questionList": {
			List<Object> l = new ArrayList<>();
			for (Map<String, String> qu : t("question")) {
				List<Object> answers = new ArrayList<>();
				for (String s : qu.get("answers").split("#"))
					answers.add(obj("answer", s.split(":")[0], "score", num(s.split(":")[1])));
				l.add(obj("id", num(qu.get("id")), "question", qu.get("question"), "answerList", answers));
			}
			return obj("success", true, "result", obj("analyseId", num(q("analyseId")), "questionList", l));
		}
		case "/service/v2/tongue/info": {
			// each question points at one constitution (_tz); the highest total of 3 or more wins, else 平和质 (8)
			int[] sum = new int[9];
			List<String> answers = objects(q("answerList"));
			for (String o : answers) {
				Map<String, String> qu = one("question", "id", "" + field(o, "questionId"));
				if (qu != null)
					sum[num(qu.get("_tz"))] += field(o, "answerScore");
			}
			if (answers.isEmpty())
				return obj("success", false, "msg", "missing answerList");
			int best = 8;
			for (int i = 1; i < 8; i++)
				best = sum[i] >= 3 && (best == 8 || sum[i] > sum[best]) ? i : best;
			a.put("tongueType", one("tizhi", "id", "" + best).get("name"));
			return obj("success", true, "result", obj("analyseId", num(q("analyseId")), "tongueType", a.get("tongueType")));
		}
		}
		return null;
	}

	// the {...} objects of a flat JSON array, and an integer field of one
	static List<String> objects(String json) {
		List<String> l = new ArrayList<>();
		for (Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(json); m.find(); )
			l.add(m.group());
		return l;
	}

	static int field(String o, String k) {
		Matcher m = Pattern.compile("\"" + k + "\"\\s*:\\s*\"?(-?\\d+)").matcher(o);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}
}
