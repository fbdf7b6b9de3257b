/*
 * Stand-in for the app's API server and news server, which cannot be had here. One NanoHTTPD
 * server on a free port of 127.0.0.1 serves the API under /api/ (3DES-encrypted `data` field,
 * as Endecrypt does it), the news under /news/ (plain JSON), placeholder images under /img/,
 * QR codes, and the pages that shared links open. Its state lives in memory, seeded from
 * seed.json beside this file; accounts, codes, tasks, clicks, money and the rest are made by
 * the requests. The methods marked "test's own call" are for tests and the start only.
 */
package com.veltenia.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.veltenia.util.Endecrypt;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;

/**
 * Every request passes through serve(). NanoHTTPD handles each connection on its own thread, so
 * the methods that read or change the shared lists are synchronized on this server.
 */
public class StandInServer extends NanoHTTPD {
	/**
	 * Indexed by the request's withdrawal type. cash() accepts only types 1 to 3, so slot 0 is
	 * never read.
	 */
	private static final String[] CASH_TYPES = { "", "话费充值", "支付宝提现", "银联卡提现" };
	/**
	 * Indexed by Withdrawal.status: 0 when cash() files the request, then 1 or 2 after
	 * settleWithdrawal.
	 */
	private static final String[] CASH_STATES = { "正在处理", "提现成功", "提现失败" };

	/**
	 * Parsed seed.json. Apart from the ads copied below, its entries (splash, version, banners,
	 * types, news) are read from here on every request, and publishVersion replaces the version
	 * entry.
	 */
	private final JSONObject seed;
	/**
	 * Maps each seed ad by id, in seed order. These are the same JSONObjects held in seed and in
	 * each Task, so when click() lowers surplus, every list sees the change.
	 */
	private final Map<Integer, JSONObject> ads = new LinkedHashMap<Integer, JSONObject>();
	private final List<User> users = new ArrayList<User>();
	/**
	 * Keeps the latest code per phone. A new send overwrites the old code, and a successful
	 * checkPasswords removes it, so each code works once.
	 */
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final List<Task> tasks = new ArrayList<Task>();
	private final List<Withdrawal> withdrawals = new ArrayList<Withdrawal>();
	/**
	 * Uploaded file bytes. A file's index in this list is the number in its /img/upload/<n> URL.
	 */
	private final List<byte[]> uploads = new ArrayList<byte[]>();
	/** error reports, feedback and cooperation requests as they arrived */
	public final List<JSONObject> errors = new ArrayList<JSONObject>();
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	public final List<JSONObject> business = new ArrayList<JSONObject>();
	private final Random random = new Random();
	/**
	 * One counter shared by user ids, income rows, messages and withdrawals. Ids are unique across
	 * all of these, but not consecutive within any one kind.
	 */
	private int nextId = 1;

	static class User {
		int id;
		/**
		 * token stays null until the first login, and each login replaces it. code is the
		 * six-digit invitation code other users enter as yaoCode.
		 */
		String phone, pwd, token, name, code, headImg = "", pushToken, cardNo, refusal;
		User inviter;
		/**
		 * money is the spendable balance, which withdrawals lower. earned only grows and orders
		 * the ranking. fromFans totals the 10% this user's paid clicks have given to the inviter.
		 */
		double money, earned, fromFans;
		/** 404 none sent, 400 under review, 200 approved, 401 refused */
		int identity = 404;
		JSONObject otherInfo = new JSONObject();
		String createTime = now();
		List<JSONObject> income = new ArrayList<JSONObject>();
		List<JSONObject> fansIncome = new ArrayList<JSONObject>();
		List<JSONObject> messages = new ArrayList<JSONObject>();
	}

	/**
	 * share() makes one Task per user and ad. opens counts every visit to the shared link, while
	 * clicks counts only the paid ones made while surplus lasted.
	 */
	static class Task {
		User user;
		JSONObject ad;
		String time = now();
		int clicks, opens;
		double money;
		List<JSONObject> income = new ArrayList<JSONObject>();
	}

	static class Withdrawal {
		int id, type, status;
		double money;
		String account, payee, time = now();
		User user;
	}

	/**
	 * Port 0 lets the system choose the port. seed.json is looked up next to this class on the
	 * classpath.
	 */
	public StandInServer() throws IOException, JSONException {
		super("127.0.0.1", 0);
		InputStream in = StandInServer.class.getResourceAsStream("seed.json");
		seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		JSONArray list = seed.getJSONArray("ads");
		for (int i = 0; i < list.length(); i++)
			ads.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
	}

	/** Starts on a free port and returns this server. */
	public StandInServer begin() throws IOException {
		// The second argument runs the server on daemon threads, so the server does not keep the
		// JVM alive.
		start(SOCKET_READ_TIMEOUT, true);
		return this;
	}

	public String host() {
		// getListeningPort is only meaningful once begin() has started the server.
		return "http://127.0.0.1:" + getListeningPort() + "/";
	}

	public String apiUrl() {
		return host() + "api/";
	}

	public String newsUrl() {
		return host() + "news/";
	}

	/** A test's own call: the SMS code last sent to a phone. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** A test's own call: approves or refuses a user's identity submission. */
	public synchronized void reviewIdentity(String phone, boolean approve, String reason) {
		// The phone must belong to a registered user, because byPhone gives null for any other
		// number.
		User user = byPhone(phone);
		user.identity = approve ? 200 : 401;
		user.refusal = reason;
		message(user, "身份认证", approve ? "身份认证已通过" : "身份认证未通过:" + reason);
	}

	/** A test's own call: settles a withdrawal as done or failed; a failed one is paid back. */
	public synchronized void settleWithdrawal(int id, boolean done) {
		for (Withdrawal w : withdrawals)
			if (w.id == id) {
				// A failed settlement refunds the amount that cash() took from the balance when
				// the request was filed.
				w.status = done ? 1 : 2;
				if (!done)
					w.user.money += w.money;
			}
	}

	/** A test's own call: publishes a newer version of the app. */
	public synchronized void publishVersion(int code, String name) throws JSONException {
		// The url is relative, and absolute() prefixes host() to it when version.json is answered.
		seed.put("version", new JSONObject().put("code", code).put("name", name).put("url", "page/download"));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	@Override
	public Response serve(IHTTPSession session) {
		try {
			// Collapsing repeated slashes lets a base URL that ends in / be joined with a path
			// that starts with / and still match the prefixes below.
			String uri = session.getUri().replaceAll("/+", "/");
			if (uri.startsWith("/img/"))
				return png(image(uri.substring(5)));
			if (uri.startsWith("/api/u/myqrcode.jpg"))
				return png(qrCode(Integer.parseInt(session.getParms().get("u"))));
			if (uri.startsWith("/s/"))
				return html(click(uri.substring(3).split("/")));
			if (uri.startsWith("/i/") || uri.startsWith("/page/"))
				return html("<h3>" + uri + "</h3>");
			Map<String, String> files = new HashMap<String, String>();
			// For a POST, parseBody must run before getParms. It adds the form fields to the
			// parameters and writes each file part to a temp file whose path it puts in files.
			if (session.getMethod() == Method.POST)
				session.parseBody(files);
			// NanoHTTPD numbers each file part after the first one ("positive1"): undo that
			for (String key : new ArrayList<String>(files.keySet()))
				if (!files.containsKey(key.replaceAll("\\d+$", "")))
					files.put(key.replaceAll("\\d+$", ""), files.remove(key));
			if (uri.startsWith("/news/"))
				return json(news(uri.substring(6), session.getParms()));
			if (uri.startsWith("/api/")) {
				// The encrypted request arrives either as a data parameter or, in a multipart
				// upload, as a data part that is read back from its temp file.
				String data = session.getParms().get("data");
				if (data == null && files.containsKey("data"))
					data = new String(Files.readAllBytes(Paths.get(files.get("data"))), StandardCharsets.UTF_8);
				// A request without data becomes an empty object. It then carries no token and is
				// treated as logged out.
				JSONObject request = data == null ? new JSONObject()
						: new JSONObject(Endecrypt.get3DESDecrypt(data));
				JSONObject answer = api(uri.substring(5), request, files);
				// Every API answer, failures included, is sent with HTTP 200 as JSON whose data
				// field holds the 3DES-encrypted result object.
				return json(new JSONObject().put("data", Endecrypt.get3DESEncrypt(answer.toString())).toString());
			}
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as bad JSON, a decrypt failure or a bad number in a path,
			// becomes a 500 whose body is the exception text.
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	private static Response json(String body) {
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", body);
	}

	private static Response html(String body) {
		return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8",
				"<html><body>" + body + "</body></html>");
	}

	private static Response png(byte[] bytes) {
		return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(bytes), bytes.length);
	}

	private static JSONObject ok(Object data) throws JSONException {
		// org.json drops a key that is put with a null value, so null is replaced by
		// JSONObject.NULL to keep data present.
		return new JSONObject().put("code", 200).put("msg", "成功").put("data", data == null ? JSONObject.NULL : data);
	}

	private static JSONObject fail(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/**
	 * There are two switches. The first answers paths that need no login; the second runs only for
	 * a valid token. A path found in neither gets code 404.
	 */
	private synchronized JSONObject api(String path, JSONObject req, Map<String, String> files) throws Exception {
		// The token is looked up before dispatch so that public calls such as getShareUrl and
		// ranking can use it when one is sent.
		User user = byToken(req.optString("token"));
		switch (path) {
		case "e/s":
			return ok(absolute(seed.getJSONObject("splash")));
		case "app/version.json":
			return ok(absolute(seed.getJSONObject("version")));
		case "app/error.json":
			errors.add(req);
			return ok(null);
		case "user/send_regsms_code.json":
		case "user/find_pwd_sendsms.json":
			// The register flag comes from the path prefix: true for send_regsms_code and false
			// for find_pwd_sendsms.
			return sendCode(req.optString("phone"), path.startsWith("user/send"));
		case "user/reg.json":
			return register(req);
		case "user/login.json":
			user = byPhone(req.optString("phone"));
			if (user == null || !user.pwd.equals(req.optString("pwd")))
				return fail(400, "手机号或密码错误");
			// Each login issues a fresh UUID token and replaces the old one, so an older session
			// now gets the login-expired answer.
			user.token = UUID.randomUUID().toString();
			return ok(userJson(user));
		case "user/find_pwd_check.json":
			user = byPhone(req.optString("phone"));
			if (user == null)
				return fail(400, "该手机号未注册");
			// The reset uses the same checks as registration, and passing them consumes the SMS
			// code.
			JSONObject refused = checkPasswords(req.optString("phone"), req.optString("yancode"),
					req.optString("pwd"), req.optString("repwd"));
			if (refused != null)
				return refused;
			user.pwd = req.optString("pwd");
			return ok(null).put("msg", "密码已重置");
		case "banner/money":
			return ok(absolute(seed.getJSONArray("banners")));
		case "ad_list/type.json":
			return ok(seed.getJSONArray("types"));
		case "ad_list/status.json":
			return ok(seed.getJSONArray("statuses"));
		case "ad/recommended.json":
		case "ad/list.json":
			// The recommended filter applies only when the path starts with ad/rec.
			return ok(adList(req, path.startsWith("ad/rec")));
		case "ad/getShareUrl.json":
			if (!ads.containsKey(req.optInt("adId")))
				return fail(404, "任务不存在");
			JSONObject ad = adJson(ads.get(req.optInt("adId")));
			if (user != null)
				ad.put("url", host() + "s/" + user.id + "/" + req.optInt("adId"));
			return ok(ad);
		case "other_info/industry.json":
		case "other_info/income.json":
		case "other_info/hobby.json":
			// The seed key comes from the path. For example, other_info/industry.json minus the
			// 11-character prefix other_info/ and the 5-character .json gives industry.
			return ok(seed.getJSONArray(path.substring(11, path.length() - 5)));
		case "app/get_qqGroup.json":
			return ok(seed.getJSONObject("qqGroup"));
		case "app/feedback.json":
			feedback.add(req);
			return ok(null).put("msg", "感谢您的反馈");
		case "app/business.json":
			business.add(req);
			return ok(null).put("msg", "提交成功,我们会尽快联系您");
		case "money/ranking.json":
			// ranking also answers without a login, in which case user is null.
			return ok(ranking(req, user));
		}
		if (user == null)
			return fail(400, "登录已失效,请重新登录");
		switch (path) {
		case "user_info/update_push.json":
			user.pushToken = req.optString("push_token");
			return ok(null);
		case "user_info/refresh.json":
			return ok(userJson(user));
		case "user_info/update_pwd.json":
			if (!user.pwd.equals(req.optString("oldPwd")))
				return fail(400, "原密码错误");
			// The new password needs at least 6 characters and must equal rePwd.
			if (!req.optString("newPwd").equals(req.optString("rePwd")) || req.optString("newPwd").length() < 6)
				return fail(400, "新密码不符合要求");
			user.pwd = req.optString("newPwd");
			return ok(null).put("msg", "密码修改成功,请重新登录");
		case "user_info/update.json":
			// Only these keys are copied, and only when they are present, so a partial update
			// keeps the other values.
			for (String key : new String[] { "sex", "industry", "income", "hobby", "address" })
				if (req.has(key))
					user.otherInfo.put(key, req.optString(key));
			if (req.has("name"))
				user.name = req.optString("name");
			return ok(null).put("msg", "修改成功");
		case "user_info/upload_head.json":
			// The picture is served back from uploads through the /img/ branch of serve().
			user.headImg = host() + "img/upload/" + store(files.get("imagesData"));
			return ok(null);
		case "ad/share.json":
			// An unknown adId gives null from ads, which share() answers with 404.
			return share(user, ads.get(req.optInt("adId")));
		case "user_info/mytask.json":
			return ok(myTasks(user, req));
		case "money/mytask_detail.json":
			Task task = task(user, req.optInt("adId"));
			if (task == null)
				return fail(404, "没有这个任务");
			return ok(new JSONObject().put("name", task.ad.getString("name")).put("summoney", round(task.money))
					.put("djcount", task.clicks).put("djsum", task.opens)
					.put("unitMoney", task.ad.getDouble("unitMoney")).put("img", image(task.ad)));
		case "money/mytask_detail_more.json":
			task = task(user, req.optInt("adId"));
			// A user with no task for this ad gets an empty page rather than an error.
			return ok(page(task == null ? new ArrayList<JSONObject>() : task.income, req));
		case "user_info/money_detail.json":
			return ok(page(user.income, req));
		case "user_info/fans_money_detail.json":
			return ok(page(user.fansIncome, req));
		case "user_info/my_message.json":
			return ok(page(user.messages, req));
		case "user_info/my_disciple.json":
			return ok(page(fans(user), req));
		case "u/get_shareInfo.json":
			return ok(new JSONObject().put("url", inviteLink(user)).put("img",
					host() + "api/u/myqrcode.jpg?u=" + user.id));
		case "money/cash.json":
			return cash(user, req);
		case "user_info/get_cashlog.json":
			// The -1 defaults mean no filter on type or status.
			return ok(page(cashLog(user, req.optInt("type", -1), req.optInt("status", -1)), req));
		case "user_info/get_identity.json":
			// The identity state is reported in the code field itself. For example, an approved
			// user gets code 200 with msg 已认证, and a refused one gets 401 with the reviewer's
			// reason.
			return user.identity == 401 ? fail(401, user.refusal)
					: fail(user.identity, user.identity == 404 ? "未认证" : user.identity == 400 ? "审核中" : "已认证");
		case "user_info/upload_identity.json":
			if (!files.containsKey("positive") || !files.containsKey("positive_"))
				return fail(400, "请上传身份证正反面照片");
			store(files.get("positive"));
			store(files.get("positive_"));
			user.cardNo = req.optString("cardNo");
			// The identity stays at 400 until reviewIdentity sets 200 or 401.
			user.identity = 400;
			return ok(null).put("msg", "提交成功,请等待审核");
		}
		return fail(404, "没有这个接口:" + path);
	}

	private User byToken(String token) {
		// A user who has never logged in has a null token and never matches.
		for (User u : users)
			if (u.token != null && u.token.equals(token))
				return u;
		return null;
	}

	private User byPhone(String phone) {
		for (User u : users)
			if (u.phone.equals(phone))
				return u;
		return null;
	}

	private JSONObject sendCode(String phone, boolean register) throws JSONException {
		// Accepts exactly 11 digits with a non-zero first digit, for example 13800138000.
		if (!phone.matches("^[1-9][0-9]{10}$"))
			return fail(400, "手机号不正确");
		if (register && byPhone(phone) != null)
			return fail(400, "该手机号已注册");
		if (!register && byPhone(phone) == null)
			return fail(400, "该手机号未注册");
		// %06d pads with zeros, so a draw of 4821 becomes 004821 and every code has six digits.
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[SMS stand-in] to " + phone + ": 验证码 " + code);
		return ok(null).put("msg", "验证码已发送");
	}

	private JSONObject checkPasswords(String phone, String code, String pwd, String repwd) throws JSONException {
		// Checks run in order: the code, then a length of 6 to 20, then equality. The code is
		// removed only when all three pass, so after a failure the same code can be tried again.
		if (smsCodes.get(phone) == null || !smsCodes.get(phone).equals(code))
			return fail(400, "验证码错误");
		if (pwd.length() < 6 || pwd.length() > 20)
			return fail(400, "密码需6-20位");
		if (!pwd.equals(repwd))
			return fail(400, "两次密码不一致");
		smsCodes.remove(phone);
		return null;
	}

	private JSONObject register(JSONObject req) throws JSONException {
		String phone = req.optString("phone");
		if (byPhone(phone) != null)
			return fail(400, "该手机号已注册");
		JSONObject refused = checkPasswords(phone, req.optString("yancode"), req.optString("pwd"),
				req.optString("repwd"));
		if (refused != null)
			return refused;
		User user = new User();
		user.id = nextId++;
		user.phone = phone;
		user.pwd = req.optString("pwd");
		// A code from sendCode is needed to get here, so phone has passed the 11-digit check, and
		// substring(7) is its last four digits, for example 用户8000.
		user.name = "用户" + phone.substring(7);
		// For id 1 the code is 100000 + 7919 = 107919, and for id 2 it is 115838. The result
		// always lies in 100000 to 999999, and ids below 900000 get distinct codes because 7919
		// shares no factor with 900000.
		user.code = String.valueOf(100000 + user.id * 7919 % 900000);
		if (req.has("address"))
			user.otherInfo.put("address", req.optString("address"));
		// Codes are distinct, so at most one user matches, and a code that no user has leaves
		// inviter null.
		for (User u : users)
			if (u.code.equals(req.optString("yaoCode")))
				user.inviter = u;
		users.add(user);
		if (user.inviter != null) {
			earn(user.inviter, user.inviter.income, 2, "邀请好友奖励");
			message(user.inviter, "邀请奖励", "好友" + user.name + "用您的邀请码注册,奖励2元");
		}
		return ok(null).put("msg", "注册成功");
	}

	private JSONObject userJson(User u) throws JSONException {
		return new JSONObject().put("id", u.id).put("token", u.token).put("name", u.name).put("code", u.code)
				.put("fans", fans(u).size()).put("money", round(u.money)).put("headImg", u.headImg)
				.put("otherInfo", u.otherInfo.length() == 0 ? null : u.otherInfo);
	}

	private List<JSONObject> fans(User u) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (User f : users)
			if (f.inviter == u)
				list.add(new JSONObject().put("id", f.id).put("createTime", f.createTime).put("money", round(f.fromFans))
						.put("phone", f.phone.substring(0, 3) + "****" + f.phone.substring(7)).put("img", f.headImg));
		return list;
	}

	/**
	 * Adds to both the balance and the lifetime total, rounding each to cents, and inserts the new
	 * row at index 0. click() reads that row back from index 0.
	 */
	private void earn(User u, List<JSONObject> list, double money, String from) {
		u.money = round(u.money + money);
		u.earned = round(u.earned + money);
		try {
			list.add(0, new JSONObject().put("id", nextId++).put("modifyTime", now()).put("createTime", now())
					.put("money", round(money)).put("userName", from));
		} catch (JSONException e) {
			// put throws only for non-finite numbers, so the checked exception is rethrown
			// unchecked rather than declared.
			throw new IllegalStateException(e);
		}
	}

	private void message(User u, String name, String context) {
		try {
			u.messages.add(0, new JSONObject().put("id", nextId++).put("createTime", now()).put("name", name)
					.put("context", context));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static double round(double money) {
		// Rounds to cents. For example, 0.1 + 0.2 = 0.30000000000000004 becomes
		// 30.000000000000004, then 30, then 0.3.
		return Math.round(money * 100) / 100.0;
	}

	private JSONObject absolute(JSONObject json) throws JSONException {
		// Copies through toString so that prefixing does not change the seed.
		JSONObject copy = new JSONObject(json.toString());
		for (String key : new String[] { "img", "url" })
			if (copy.has(key) && !copy.getString(key).startsWith("http"))
				copy.put(key, host() + copy.getString(key));
		return copy;
	}

	private JSONArray absolute(JSONArray array) throws JSONException {
		JSONArray copy = new JSONArray();
		for (int i = 0; i < array.length(); i++)
			copy.put(absolute(array.getJSONObject(i)));
		return copy;
	}

	private String image(JSONObject ad) throws JSONException {
		// No such file exists. The /img/ branch draws a picture for this name on request.
		return host() + "img/ad" + ad.getInt("id") + ".png";
	}

	private JSONObject adJson(JSONObject ad) throws JSONException {
		int type = ad.getInt("type");
		return new JSONObject().put("id", ad.getInt("id")).put("name", ad.getString("name"))
				.put("surplus", ad.getInt("surplus")).put("unitMoney", ad.getDouble("unitMoney"))
				.put("type", new JSONObject().put("id", type)
						.put("name", seed.getJSONArray("types").getJSONObject(type).getString("name")))
				.put("img", image(ad)).put("url", host() + "page/ad/" + ad.getInt("id"));
	}

	private static int status(JSONObject ad) {
		// 1 while surplus remains and 2 once it is used up, matching the status filter in
		// requests.
		return ad.optInt("surplus") > 0 ? 1 : 2;
	}

	private boolean matches(JSONObject ad, JSONObject req) {
		// A type or status that is absent or 0 (optInt gives 0 for both) matches every ad.
		return (req.optInt("type") == 0 || req.optInt("type") == ad.optInt("type"))
				&& (req.optInt("status") == 0 || req.optInt("status") == status(ad));
	}

	private JSONObject adList(JSONObject req, boolean recommended) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject ad : ads.values())
			if ((!recommended || ad.optBoolean("recommended")) && matches(ad, req))
				list.add(adJson(ad));
		return page(list, req);
	}

	private static JSONObject page(List<JSONObject> list, JSONObject req) throws JSONException {
		// Sizes and numbers below 1 are raised to 1. For example, 25 items with pageSize 10 and
		// pageNo 2 give indices 10 to 19 and totalPage 3, and a pageNo past the end gives empty
		// results.
		int size = Math.max(1, req.optInt("pageSize", 10));
		int no = Math.max(1, req.optInt("pageNo", 1));
		JSONArray results = new JSONArray();
		for (int i = (no - 1) * size; i < Math.min(list.size(), no * size); i++)
			results.put(list.get(i));
		return new JSONObject().put("totalPage", (list.size() + size - 1) / size).put("results", results);
	}

	private Task task(User user, int adId) {
		for (Task t : tasks)
			if (t.user == user && t.ad.optInt("id") == adId)
				return t;
		return null;
	}

	private JSONObject share(User user, JSONObject ad) throws JSONException {
		if (ad == null)
			return fail(404, "没有这个任务");
		// Sharing the same ad again keeps the one existing task. New tasks go first, so the newest
		// is listed first.
		if (task(user, ad.getInt("id")) == null) {
			Task task = new Task();
			task.user = user;
			task.ad = ad;
			tasks.add(0, task);
		}
		return ok(null).put("msg", "已加入我的任务");
	}

	private JSONObject myTasks(User user, JSONObject req) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Task t : tasks)
			if (t.user == user && matches(t.ad, req))
				list.add(adJson(t.ad).put("smoney", round(t.money)).put("djcount", t.clicks).put("stime", t.time));
		return page(list, req);
	}

	/** A shared link is opened: the sharer earns the unit price, the sharer's inviter 10% of it. */
	private synchronized String click(String[] path) throws JSONException {
		User user = null;
		for (User u : users)
			if (String.valueOf(u.id).equals(path[0]))
				user = u;
		// path[1] must parse as an int, or the exception reaches serve() and becomes a 500.
		Task task = user == null || path.length < 2 ? null : task(user, Integer.parseInt(path[1]));
		if (task == null)
			return "<h3>链接无效</h3>";
		// With a unit price of 0.5, one paid open adds 0.5 to the sharer and the task, 0.05 to the
		// inviter and fromFans, and lowers surplus by 1. Once surplus is 0, only opens changes.
		task.opens++;
		JSONObject ad = task.ad;
		if (ad.getInt("surplus") > 0) {
			double unit = ad.getDouble("unitMoney");
			ad.put("surplus", ad.getInt("surplus") - 1);
			task.clicks++;
			task.money = round(task.money + unit);
			earn(user, user.income, unit, ad.getString("name"));
			// earn placed the new row first in user.income, so the same JSONObject is also listed
			// under the task.
			task.income.add(0, user.income.get(0));
			if (user.inviter != null) {
				user.fromFans = round(user.fromFans + unit * 0.1);
				earn(user.inviter, user.inviter.fansIncome, unit * 0.1, user.name);
			}
		}
		return "<h3>" + ad.getString("name") + "</h3>";
	}

	private JSONObject ranking(JSONObject req, User user) throws JSONException {
		List<User> sorted = new ArrayList<User>(users);
		// Sorts by lifetime earnings, highest first. List.sort is stable, so ties keep
		// registration order.
		sorted.sort((a, b) -> Double.compare(b.earned, a.earned));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (User u : sorted)
			list.add(new JSONObject().put("id", list.size() + 1).put("name", u.name).put("money", round(u.earned)));
		JSONObject data = page(list, req);
		if (user != null)
			data.put("myRankIng", sorted.indexOf(user) + 1).put("name", user.name).put("money", round(user.earned));
		return data;
	}

	private String inviteLink(User user) {
		return host() + "i/" + user.code;
	}

	private JSONObject cash(User user, JSONObject req) throws JSONException {
		int type = req.optInt("type");
		double money = req.optDouble("money", 0);
		// A missing amount defaults to 0 and is refused along with types outside 1 to 3.
		if (type < 1 || type > 3 || money <= 0)
			return fail(400, "提现参数错误");
		if (money > user.money)
			return fail(400, "账户余额不足");
		Withdrawal w = new Withdrawal();
		w.id = nextId++;
		w.user = user;
		w.type = type;
		w.money = money;
		w.account = req.optString("account");
		w.payee = req.optString("payee");
		withdrawals.add(0, w);
		// The amount leaves the balance at once, and settleWithdrawal refunds it only when it
		// fails.
		user.money = round(user.money - money);
		message(user, "提现申请", CASH_TYPES[type] + round(money) + "元,正在处理");
		return ok(null).put("msg", "提现申请已提交,正在处理");
	}

	private List<JSONObject> cashLog(User user, int type, int status) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Withdrawal w : withdrawals)
			if (w.user == user && (type == -1 || type == w.type) && (status == -1 || status == w.status))
				list.add(new JSONObject().put("id", w.id).put("createTime", w.time).put("money", round(w.money))
						.put("type", CASH_TYPES[w.type]).put("status", CASH_STATES[w.status]));
		return list;
	}

	private synchronized int store(String tmpFile) throws IOException {
		uploads.add(Files.readAllBytes(Paths.get(tmpFile)));
		// The returned index is the n in /img/upload/<n>.
		return uploads.size() - 1;
	}

	private synchronized String news(String path, Map<String, String> params) throws JSONException {
		if (path.startsWith("type.json"))
			return seed.getJSONArray("newsTypes").toString();
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = seed.getJSONArray("news");
		for (int i = 0; i < all.length(); i++) {
			JSONObject item = all.getJSONObject(i);
			// typeId comes from the query as a string, so the item's numeric type is compared as
			// text.
			if (String.valueOf(item.getInt("type")).equals(params.get("typeId"))) {
				List<String> images = new ArrayList<String>();
				// The seed's images value is a count. For example, 2 for news id 5 gives
				// news5_1.png and news5_2.png, joined with a comma into one string.
				for (int k = 1; k <= item.getInt("images"); k++)
					images.add(host() + "img/news" + item.getInt("id") + "_" + k + ".png");
				list.add(new JSONObject().put("id", item.getInt("id")).put("name", item.getString("name"))
						.put("readCount", item.getInt("readCount")).put("createTime", now().substring(0, 10))
						.put("image_list", String.join(",", images)));
			}
		}
		// A query that lacks pageNo or pageSize puts null, which drops the key, so page() falls
		// back to 1 and 10. Numeric strings are parsed by optInt.
		JSONObject req = new JSONObject().put("pageNo", params.get("pageNo")).put("pageSize", params.get("pageSize"));
		return page(list, req).toString();
	}

	/** A plain placeholder picture: one colour per name, a lighter block in the middle. */
	private synchronized byte[] image(String name) throws IOException {
		if (name.startsWith("upload/"))
			return uploads.get(Integer.parseInt(name.substring(7)));
		boolean wide = name.startsWith("banner"), tall = name.startsWith("splash");
		// splash names get 360x640, banner names get 640x320, and all others get 240x180.
		BufferedImage img = new BufferedImage(tall ? 360 : wide ? 640 : 240, tall ? 640 : wide ? 320 : 180,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		// The hue comes from the low 8 bits of the name's hashCode, so the same name always gets
		// the same colour.
		Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		g.setColor(color);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.setColor(color.brighter().brighter());
		// Draws the lighter block at half the width and height, starting a quarter of the way in,
		// so it sits centred.
		g.fillRect(img.getWidth() / 4, img.getHeight() / 4, img.getWidth() / 2, img.getHeight() / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private synchronized byte[] qrCode(int userId) throws Exception {
		User user = null;
		// An unknown id leaves user null, inviteLink then fails, and serve turns the failure into
		// a 500.
		for (User u : users)
			if (u.id == userId)
				user = u;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(inviteLink(user), BarcodeFormat.QR_CODE, 300, 300),
				"png", out);
		return out.toByteArray();
	}
}
