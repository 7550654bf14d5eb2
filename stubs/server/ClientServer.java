/*
 * Stand-in for the messaging client's backend server (the cloud login service, the ecLite message
 * server, the open platform, the API server with xAuth and the document service, all on one port).
 * A small HTTP server on 127.0.0.1 keeping users (with passwords), persons, the org tree, groups,
 * messages, public accounts and documents in memory, seeded from client-seed.json, which is read from
 * the file system: the file named by the system property "client.seed", else stubs/server/client-seed.json
 * looked up from the working directory and its parents. "{base}" in the seed stands for this server's URL.
 *
 * Answers are computed from the request and the state:
 * - mcloud (3gol/*.action), ecLite (ecLite/...), open (openaccess/...) and document (docrest/doc/...) calls
 *   answer {"success":..,"error":..,"errorCode":..,"data":..}; ecLite calls name their user by the
 *   "openToken" header that 3gol/authToken.action handed out.
 * - API calls (snsapi/...) answer plain JSON, errors as HTTP 4xx with {"error":..,"error_code":..}; the
 *   user is the oauth_token of the OAuth Authorization header (consumer key checked, signature not).
 * - Message files (ecLite/convers/getFile.action, getImage.action) and documents (docrest/file/downloadfile)
 *   answer their bytes.
 * Stamps handed out as updateTime are opaque increasing numbers; a list call with lastUpdateTime gets
 * only what changed after it.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClientServer {
	public static final int PORT = 18090;
	private static final String SEED = "stubs/server/client-seed.json";
	private static final Pattern OAUTH_PARAM = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"");

	interface Action {
		Object run(Call c) throws Exception;
	}

	/** A refused request: the error text shown to the user and its code (the HTTP status for API calls). */
	static class Fail extends Exception {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/** One request: its form/query parameters, JSON body and headers. */
	static class Call {
		final HttpExchange ex;
		final Map<String, String> params = new HashMap<String, String>();
		JsonObject json = new JsonObject();

		Call(HttpExchange ex) throws IOException {
			this.ex = ex;
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			form(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("json")) {
				json = JsonParser.parseString(body).getAsJsonObject();
			} else {
				form(body);
			}
		}

		private void form(String raw) throws IOException {
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}

		/** The parameter (or JSON body member), null when absent or empty. */
		String p(String key) {
			String v = params.containsKey(key) ? params.get(key) : str(json, key);
			return v == null || v.trim().isEmpty() ? null : v;
		}

		String req(String key) throws Fail {
			check(p(key) != null, 400, "缺少参数" + key);
			return p(key);
		}

		int i(String key, int def) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}
	}

	static class Person {
		String id, name, orgId;
		JsonObject info;
		boolean pub, system, canUnsubscribe, fold;
		final Set<String> managers = new LinkedHashSet<String>(), subscribers = new LinkedHashSet<String>();
	}

	static class User {
		String userName, password, personId, openId, oId, deviceId, deviceToken;
		boolean admin;
		JsonObject seed;
		final Set<String> favorites = new HashSet<String>();
	}

	static class Org {
		String id, name, parentId;
	}

	/** A person's state in a conversation; status bits: 1 member, 2 push, 4 top, 8 collected, 16 announcement. */
	static class Member {
		int status = 3;
		boolean hidden;
		long updated, clearedAt, leftAt;
	}

	static class Group {
		String id, name, creator, publicId, announcement;
		int type;
		final Map<String, Member> members = new LinkedHashMap<String, Member>();
		final List<Msg> msgs = new ArrayList<Msg>();
	}

	static class Msg {
		String id, from, clientId, sendTime, content, todoStatus = "";
		int type, len;
		boolean gif;
		long stamp;
		JsonObject param;
		byte[] file;
		final Set<String> readBy = new HashSet<String>(), hiddenFor = new HashSet<String>();
	}

	static class Doc {
		String fileId, fileName, fileExt, uploadDate;
		byte[] content;
		boolean uploaded, downloaded, stowed;
	}

	private final Map<String, Action> envelope = new HashMap<String, Action>();
	private final Map<String, Action> raw = new HashMap<String, Action>();
	private final Map<String, Person> persons = new LinkedHashMap<String, Person>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Org> orgs = new LinkedHashMap<String, Org>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, Msg> messages = new HashMap<String, Msg>();
	private final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
	private final Map<String, User> openTokens = new HashMap<String, User>();
	private final Map<String, User> oauthTokens = new HashMap<String, User>();
	private final Map<String, String> pubTokens = new HashMap<String, String>();
	private final Set<String> invited = new HashSet<String>();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private JsonObject customer;
	private long clock;
	private int seq;
	private HttpServer server;
	private ExecutorService executor;

	public static void main(String[] args) throws IOException {
		ClientServer clientServer = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("ClientServer on " + clientServer.base());
	}

	/** A server on 127.0.0.1:port, seeded and started. */
	public static ClientServer start(int port) throws IOException {
		ClientServer s = new ClientServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.load(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8).replace("{base}", s.base()));
		s.server.createContext("/", s::handle);
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The API (xAuth) tokens handed out so far lapse, as they do on the real server after a while. */
	public synchronized void expireApiTokens() {
		oauthTokens.clear();
	}

	/** The push device token the user's client registered (snsapi/push/set_device_token.json), or null. */
	public synchronized String deviceToken(String userName) {
		return users.get(userName).deviceToken;
	}

	public String base() {
		return "http://127.0.0.1:" + getPort();
	}

	private static File seedFile() throws IOException {
		if (System.getProperty("client.seed") != null) {
			return new File(System.getProperty("client.seed"));
		}
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			if (new File(dir, SEED).isFile()) {
				return new File(dir, SEED);
			}
		}
		throw new IOException("no " + SEED + " above " + new File("").getAbsolutePath());
	}

	private ClientServer() {
		// cloud login service
		on("3gol/auth.action", c -> {
			login(c.p("userName"), c.p("password"), c.p("cust3gNo")).deviceId = c.p("deviceId");
			return obj("serverUrl", base());
		});
		on("3gol/authToken.action", c -> {
			User u = login(c.p("userName"), c.p("password"), c.p("cust3gNo"));
			String token = token();
			openTokens.put(token, u);
			return obj("openToken", token, "extraData", meJson(u));
		});
		on("3gol/mcloudParams.action", c -> {
			eid(c.req("eid"));
			return customer.getAsJsonObject("params").deepCopy();
		});
		on("3gol/getAdminValue.action", c -> {
			eid(c.p("eid"));
			User u = openUser(c.p("token"));
			JsonObject params = customer.getAsJsonObject("params");
			if ("getParam".equals(c.p("method"))) {
				return obj("invitation", str(params, "invitation"), "isInviteApprove", str(params, "isInviteApprove"));
			}
			check("isadmin".equals(c.p("method")), 400, "未知的method");
			check(u.openId.equals(c.p("openid")), 403, "用户不匹配");
			return obj("isAdmin", u.admin);
		});
		on("3gol/appSaoEWM.action", this::approveJoin);

		// ecLite: conversations
		on("ecLite/login.action", c -> {
			me(c).deviceId = c.p("deviceId");
			return null;
		});
		on("ecLite/convers/groupList.action", c -> groupList(me(c).personId, since(c)));
		on("ecLite/convers/recordTimeline.action", this::timeline);
		on("ecLite/pubacc/recordTimeline.action", this::timeline);
		on("ecLite/pubacc/groupList.action", c -> {
			Person acc = account(c.req("publicId"));
			check(acc.managers.contains(me(c).personId), 403, "你不是该公众号的管理员");
			return groupList(acc.id, since(c));
		});
		on("ecLite/convers/send.action", this::send);
		on("ecLite/convers/sendFile.action", this::send);
		on("ecLite/convers/createGroup.action", c -> {
			String v = me(c).personId;
			List<String> ids = people(c.req("userIds"), v);
			check(!ids.isEmpty(), 400, "请选择群组成员");
			ids.add(0, v);
			List<String> names = new ArrayList<String>();
			for (String id : ids.subList(0, Math.min(4, ids.size()))) {
				names.add(persons.get(id).name);
			}
			Group g = newGroup(null, 2, String.join("、", names), v, null, ids);
			system(g, v, persons.get(v).name + "创建了群组");
			return groupJson(g, v);
		});
		on("ecLite/convers/addGroupUser.action", c -> {
			String v = me(c).personId;
			Group g = group(c);
			member(g, v);
			check(g.type == 2, 400, "只能向群组添加成员");
			List<String> names = new ArrayList<String>();
			for (String id : people(c.req("userIds"), v)) {
				join(g, id);
				names.add(persons.get(id).name);
			}
			system(g, v, persons.get(v).name + "邀请" + String.join("、", names) + "加入了群组");
			return null;
		});
		on("ecLite/convers/delGroupUser.action", c -> {
			String v = me(c).personId;
			Group g = group(c);
			member(g, v);
			String target = c.req("userId");
			Member m = g.members.get(target);
			check(m != null && (m.status & 1) == 1, 404, "该成员不在群组中");
			check(target.equals(v) || v.equals(g.creator), 403, "只有群主可以删除成员");
			system(g, v, target.equals(v) ? persons.get(v).name + "退出了群组" : persons.get(target).name + "被移出了群组");
			m.status &= ~1;
			m.leftAt = clock;
			m.updated = tick();
			return null;
		});
		on("ecLite/convers/delGroup.action", c -> {
			Member m = group(c).members.get(me(c).personId);
			check(m != null, 403, "不是该会话的成员");
			m.hidden = true;
			return null;
		});
		on("ecLite/convers/delGroupRecord.action", c -> {
			Member m = member(group(c), me(c).personId);
			m.clearedAt = clock;
			m.updated = tick();
			return null;
		});
		on("ecLite/convers/delMessage.action", c -> {
			Group g = group(c);
			String self = self(g, me(c).personId);
			Member m = member(g, self);
			message(g, c.req("msgId")).hiddenFor.add(self);
			m.updated = tick();
			return null;
		});
		on("ecLite/convers/markAllAsRead.action", c -> read(group(c), me(c).personId, false));
		on("ecLite/convers/updateNotifyState.action", c -> read(group(c), me(c).personId, true));
		toggle("ecLite/convers/togglePush.action", 2);
		toggle("ecLite/convers/toggleTop.action", 4);
		toggle("ecLite/convers/toggleCollect.action", 8);
		toggle("ecLite/convers/toggleAnnouncement.action", 16);
		on("ecLite/convers/saveGroupAnnountId.action", c -> {
			Group g = group(c);
			member(g, me(c).personId);
			String title = c.p("annountTitle");
			String content = c.p("annountContent");
			g.announcement = content == null ? null : (title == null ? content : title + "\n" + content);
			touch(g);
			return null;
		});
		on("ecLite/convers/updateGroupName.action", c -> {
			String v = me(c).personId;
			Group g = group(c);
			member(g, v);
			check(g.type == 2, 400, "只有群组可以修改名称");
			g.name = c.req("groupName").trim();
			system(g, v, persons.get(v).name + "将群名称修改为“" + g.name + "”");
			return null;
		});
		on("ecLite/convers/notifyUnread.action", c -> {
			Group g = group(c);
			member(g, me(c).personId);
			Msg x = message(g, c.req("msgId"));
			int unread = 0;
			for (Map.Entry<String, Member> e : g.members.entrySet()) {
				unread += (e.getValue().status & 1) == 1 && !x.readBy.contains(e.getKey()) ? 1 : 0;
			}
			check(unread > 0, 400, "所有人都已读");
			return null;
		});
		on("ecLite/getSDKByUserid.action", c -> {
			me(c);
			List<String> found = new ArrayList<String>();
			for (String code : split(c.p("userids"))) {
				Person p = resolve(code);
				if (p != null && !p.id.equals(c.p("currentUserId")) && !found.contains(p.id)) {
					found.add(p.id);
				}
			}
			return obj("userids", String.join(",", found));
		});

		// ecLite: persons, org, public accounts
		on("ecLite/person/personInfo.action", c -> {
			Person p = person(c.req("personId"));
			JsonObject d = personJson(p, me(c).personId);
			d.addProperty("orgId", p.orgId);
			return d;
		});
		on("ecLite/person/list.action", c -> obj("list", all(me(c).personId, false)));
		on("ecLite/person/favorite.action", c -> {
			User u = me(c);
			Person p = person(c.req("userId"));
			if (c.i("flag", 0) == 1) {
				u.favorites.add(p.id);
			} else {
				u.favorites.remove(p.id);
			}
			return null;
		});
		on("ecLite/person/invite.action", c -> {
			me(c);
			Person p = person(c.req("userId"));
			check(userOf(p.id) == null && !p.pub && !p.system, 400, p.name + "已经开通");
			invited.add(p.id);
			return null;
		});
		on("ecLite/org/orgTreeInfo.action", c -> {
			String v = me(c).personId;
			Org org = null;
			for (Org o : orgs.values()) {
				org = (c.p("orgId") == null ? o.parentId == null : o.id.equals(c.p("orgId"))) ? o : org;
			}
			check(org != null, 404, "部门不存在");
			JsonArray children = new JsonArray();
			for (Org o : orgs.values()) {
				if (org.id.equals(o.parentId)) {
					children.add(obj("id", o.id, "name", o.name, "personCount", String.valueOf(count(o))));
				}
			}
			JsonArray list = new JsonArray();
			for (Person p : persons.values()) {
				if (org.id.equals(p.orgId) && !p.pub && !p.system) {
					list.add(personJson(p, v));
				}
			}
			return obj("name", org.name, "parentId", org.parentId == null ? "" : org.parentId, "children", children, "person", list);
		});
		on("ecLite/org/searchPerson.action", c -> {
			String v = me(c).personId;
			String word = c.req("word").toLowerCase();
			int begin = Math.max(0, c.i("begin", 0));
			int count = c.i("count", 0) > 0 ? c.i("count", 0) : Integer.MAX_VALUE;
			JsonArray list = new JsonArray();
			int i = 0;
			for (Person p : persons.values()) {
				String text = (p.name + " " + str(p.info, "fullPinyin") + " " + str(p.info, "defaultPhone")).toLowerCase();
				if (!p.pub && !p.system && text.contains(word) && i++ >= begin && list.size() < count) {
					list.add(personJson(p, v));
				}
			}
			return obj("list", list);
		});
		on("ecLite/pubacc/pubAccount.action", c -> personJson(account(c.req("id")), me(c).personId));
		on("ecLite/pubacc/list.action", c -> obj("list", all(me(c).personId, true)));
		on("ecLite/pubacc/subscribe.action", c -> {
			String v = me(c).personId;
			Person acc = account(c.req("id"));
			boolean follow = c.i("data", 0) == 1;
			check(follow || acc.canUnsubscribe, 403, acc.name + "不允许取消关注");
			Group g = findPublic(acc, v, follow);
			if (follow) {
				acc.subscribers.add(v);
				g.members.get(v).hidden = false;
				g.members.get(v).updated = tick();
			} else {
				acc.subscribers.remove(v);
				if (g != null) {
					g.members.get(v).hidden = true;
				}
			}
			return null;
		});
		raw.put("ecLite/convers/getFile.action", this::file);
		raw.put("ecLite/convers/getImage.action", this::file);

		// open platform
		on("openaccess/pubacc/getPubToken", c -> {
			check(openUser(c.p("opentoken")).oId.equals(c.p("openid")), 403, "用户不匹配");
			Person acc = account(c.req("pubaccid"));
			String token = token();
			pubTokens.put(token, acc.id);
			return obj("opentoken", token, "nonce", token().substring(0, 8), "timestamp", String.valueOf(System.currentTimeMillis()));
		});
		on("openaccess/user/reacquireCode", c -> {
			Person p = resolve(c.req("phone"));
			check(p != null && c.p("phone").equals(str(p.info, "defaultPhone")) && userOf(p.id) != null, 404, "该手机号未注册");
			return null;
		});
		raw.put("openaccess/pubacc/page", c -> {
			String acc = pubTokens.get(c.p("opentoken"));
			check(acc != null && acc.equals(c.p("pubaccid")), 403, "无效的opentoken");
			Person p = persons.get(acc);
			return ("<html><body><h1>" + p.name + "</h1><p>" + str(p.info, "note") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
		});

		// document service (the JSON body names no user: one shared document store)
		on("docrest/doc/user/showmydoc", c -> {
			String type = c.p("type") == null ? "recent" : c.p("type");
			List<Doc> list = new ArrayList<Doc>();
			for (Doc d : docs.values()) {
				if ("recent".equals(type) || ("upload".equals(type) && d.uploaded) || ("download".equals(type) && d.downloaded)
						|| ("stow".equals(type) && d.stowed)) {
					list.add(d);
				}
			}
			Comparator<Doc> byDate = Comparator.comparing(d -> d.uploadDate);
			list.sort("true".equals(c.p("desc")) ? byDate.reversed() : byDate);
			int size = Math.max(1, c.i("pageSize", 20));
			int from = Math.min(list.size(), Math.max(0, c.i("pageIndex", 0)) * size);
			JsonArray page = new JsonArray();
			for (Doc d : list.subList(from, Math.min(from + size, list.size()))) {
				page.add(obj("fileId", d.fileId, "fileName", d.fileName, "fileExt", d.fileExt, "length", d.content.length, "uploadDate", d.uploadDate));
			}
			return obj("list", page);
		});
		on("docrest/doc/user/stowfile", c -> {
			doc(c).stowed = true;
			return null;
		});
		raw.put("docrest/file/downloadfile", c -> {
			Doc d = doc(c);
			d.downloaded = true;
			return d.content;
		});

		// API server (xAuth)
		raw.put("snsapi/oauth/access_token", c -> {
			consumer(c);
			User u;
			if ("third_party".equals(c.p("x_auth_mode"))) {
				u = openTokens.get(String.valueOf(c.p("x_auth_third_token")));
				check(u != null, 401, "第三方授权已失效");
			} else {
				u = users.get(String.valueOf(c.p("x_auth_username")));
				check(u != null && u.password.equals(c.p("x_auth_password")), 401, "用户名或密码错误");
			}
			String token = token();
			oauthTokens.put(token, u);
			return "oauth_token=" + token + "&oauth_token_secret=" + token();
		});
		raw.put("snsapi/account/verify_credentials.json", c -> userJson(apiUser(c)));
		raw.put("snsapi/users/show.json", c -> {
			apiUser(c);
			for (User u : users.values()) {
				if (String.valueOf(c.p("user_id")).equals(str(persons.get(u.personId).info, "wbUserId"))) {
					return userJson(u);
				}
			}
			throw new Fail(404, "用户不存在");
		});
		raw.put("snsapi/account/has_password.json", c -> obj("hasRestPassword", apiUser(c).password != null));
		raw.put("snsapi/account/set_password.json", c -> {
			apiUser(c).password = c.req("password");
			return obj("success", true);
		});
		raw.put("snsapi/account/invited_teams.json", c -> obj("success", true, "data", teams(apiUser(c), "invitedTeams")));
		raw.put("snsapi/account/applying_teams.json", c -> obj("success", true, "data", teams(apiUser(c), "applyingTeams")));
		raw.put("snsapi/push/set_device_token.json", c -> {
			apiUser(c).deviceToken = c.req("device_token");
			return obj("success", true);
		});
		raw.put("snsapi/push/remove_device_token.json", c -> {
			User u = apiUser(c);
			u.deviceToken = String.valueOf(u.deviceToken).equals(c.p("device_token")) ? null : u.deviceToken;
			return obj("success", true);
		});
		raw.put("snsapi/invite/url.json", c -> {
			check(apiUser(c).openId.equals(c.p("openId")), 403, "用户不匹配");
			eid(c.p("eid"));
			String url = base() + "/snsapi/invite/join?code=" + token().substring(0, 12) + "&approve=" + c.p("invitationApprove");
			String until = timeFormat.format(new Date(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
			return obj("success", true, "data", obj("url", url, "timeline", until));
		});
		raw.put("snsapi/statuses/unread.json", c -> {
			User u = apiUser(c);
			int inbox = 0;
			for (Group g : groups.values()) {
				Member m = g.members.get(u.personId);
				inbox += m != null && !m.hidden ? unread(g, u.personId, false) : 0;
			}
			return obj("inbox_count", inbox, "invite_count", teams(u, "invitedTeams").size(), "publicStatus", false,
					"communityNotices", new JsonObject());
		});
	}

	private void on(String path, Action action) {
		envelope.put(path, action);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
		try {
			Call c = new Call(ex);
			Action enveloped = envelope.get(path);
			Action plain = raw.get(path);
			if (enveloped == null && plain == null) {
				answer(ex, 404, "text/plain", "no such path: " + path);
				return;
			}
			Object result;
			synchronized (this) {
				try {
					result = enveloped != null ? obj("success", true, "error", "", "errorCode", 0, "data", enveloped.run(c)) : plain.run(c);
				} catch (Fail f) {
					if (enveloped == null) {
						answer(ex, f.code, "application/json", obj("error", f.getMessage(), "error_code", f.code));
						return;
					}
					result = obj("success", false, "error", f.getMessage(), "errorCode", f.code);
				}
			}
			answer(ex, 200, result instanceof byte[] ? (path.endsWith("page") ? "text/html" : "application/octet-stream")
					: result instanceof String ? "text/plain" : "application/json", result);
		} catch (Exception e) {
			answer(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private static void answer(HttpExchange ex, int code, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + (type.endsWith("stream") ? "" : "; charset=utf-8"));
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	// ---- seed ----

	private void load(String text) {
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		customer = seed.getAsJsonObject("customer");
		for (JsonElement e : seed.getAsJsonArray("orgs")) {
			Org o = new Gson().fromJson(e, Org.class);
			orgs.put(o.id, o);
		}
		for (String kind : new String[] { "persons", "publicAccounts" }) {
			for (JsonElement e : seed.getAsJsonArray(kind)) {
				Person p = new Person();
				p.info = e.getAsJsonObject();
				p.id = str(p.info, "id");
				p.name = str(p.info, "name");
				p.orgId = str(p.info, "orgId");
				p.pub = kind.equals("publicAccounts");
				p.system = p.info.has("system") && p.info.remove("system").getAsBoolean();
				p.canUnsubscribe = p.info.has("canUnsubscribe") && p.info.get("canUnsubscribe").getAsBoolean();
				p.fold = p.info.has("fold") && p.info.remove("fold").getAsBoolean();
				if (p.pub) {
					p.managers.addAll(split(p.info.remove("managers").getAsString()));
					p.subscribers.addAll(split(p.info.remove("subscribers").getAsString()));
				}
				persons.put(p.id, p);
			}
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			User u = new User();
			u.seed = e.getAsJsonObject();
			u.userName = str(u.seed, "userName");
			u.password = str(u.seed, "password");
			u.personId = str(u.seed, "personId");
			u.admin = u.seed.has("admin") && u.seed.get("admin").getAsBoolean();
			u.openId = "open-" + u.personId;
			u.oId = "o-" + u.personId;
			users.put(u.userName, u);
		}
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			JsonObject o = e.getAsJsonObject();
			Group g = newGroup(str(o, "groupId"), o.get("groupType").getAsInt(), str(o, "groupName"), str(o, "creator"), str(o, "publicId"),
					split(str(o, "members")));
			g.announcement = str(o, "groupMessage");
		}
		for (JsonElement e : seed.getAsJsonArray("messages")) {
			JsonObject o = e.getAsJsonObject();
			Group g = groups.get(str(o, "groupId"));
			Msg x = new Msg();
			x.from = str(o, "fromUserId");
			x.type = o.get("msgType").getAsInt();
			x.content = str(o, "content");
			x.param = o.has("param") ? o.getAsJsonObject("param") : null;
			x.todoStatus = o.has("todoStatus") ? str(o, "todoStatus") : "";
			add(g, x);
			x.sendTime = str(o, "sendTime");
			if (!o.has("unread") || !o.get("unread").getAsBoolean()) {
				x.readBy.addAll(g.members.keySet());
			}
		}
		for (JsonElement e : seed.getAsJsonArray("documents")) {
			String content = e.getAsJsonObject().remove("content").getAsString();
			Doc d = new Gson().fromJson(e, Doc.class);
			d.content = content.getBytes(StandardCharsets.UTF_8);
			docs.put(d.fileId, d);
		}
	}

	// ---- login and identity ----

	private User login(String userName, String password, String eid) throws Fail {
		User u = users.get(String.valueOf(userName));
		check(u != null && u.password.equals(password), 401, "用户名或密码错误");
		eid(eid);
		return u;
	}

	private void eid(String eid) throws Fail {
		check(eid == null || eid.equals(str(customer, "eid")), 404, "企业号" + eid + "不存在");
	}

	private User me(Call c) throws Fail {
		return openUser(c.header("openToken"));
	}

	private User openUser(String token) throws Fail {
		User u = openTokens.get(String.valueOf(token));
		check(u != null, 401, "登录已失效，请重新登录");
		return u;
	}

	/** The oauth_* values of the Authorization header (or of the parameters). */
	private static Map<String, String> oauth(Call c) {
		Map<String, String> values = new HashMap<String, String>();
		Matcher m = OAUTH_PARAM.matcher(String.valueOf(c.header("Authorization")));
		while (m.find()) {
			values.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, String> e : c.params.entrySet()) {
			if (e.getKey().startsWith("oauth_")) {
				values.put(e.getKey(), e.getValue());
			}
		}
		return values;
	}

	private void consumer(Call c) throws Fail {
		check(str(customer, "consumerKey").equals(oauth(c).get("oauth_consumer_key")), 401, "无效的应用");
	}

	private User apiUser(Call c) throws Fail {
		consumer(c);
		User u = oauthTokens.get(String.valueOf(oauth(c).get("oauth_token")));
		check(u != null, 401, "token已失效，请重新登录");
		return u;
	}

	private User userOf(String personId) {
		for (User u : users.values()) {
			if (u.personId.equals(personId)) {
				return u;
			}
		}
		return null;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JsonArray teams(User u, String key) {
		return u.seed.has(key) ? u.seed.getAsJsonArray(key) : new JsonArray();
	}

	// ---- persons and documents ----

	private Person person(String id) throws Fail {
		Person p = persons.get(String.valueOf(id));
		check(p != null, 404, "人员" + id + "不存在");
		return p;
	}

	private Person account(String id) throws Fail {
		Person p = person(id);
		check(p.pub, 404, id + "不是公众号");
		return p;
	}

	/** A person by id, API user id, phone or login name. */
	private Person resolve(String code) {
		for (Person p : persons.values()) {
			if (code.equals(p.id) || code.equals(str(p.info, "wbUserId")) || code.equals(str(p.info, "defaultPhone"))) {
				return p;
			}
		}
		return users.containsKey(code) ? persons.get(users.get(code).personId) : null;
	}

	/** Known persons (not accounts) of a comma list, without me. */
	private List<String> people(String list, String me) throws Fail {
		List<String> ids = new ArrayList<String>();
		for (String id : split(list)) {
			Person p = person(id);
			check(!p.pub && !p.system, 400, p.name + "不能加入群组");
			if (!id.equals(me) && !ids.contains(id)) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** Every person (accounts: every public account) as the viewer sees them. */
	private JsonArray all(String viewer, boolean accounts) {
		JsonArray list = new JsonArray();
		for (Person p : persons.values()) {
			if (accounts ? p.pub : !p.pub && !p.system) {
				list.add(personJson(p, viewer));
			}
		}
		return list;
	}

	private int count(Org org) {
		int n = 0;
		for (Person p : persons.values()) {
			n += org.id.equals(p.orgId) && !p.pub && !p.system ? 1 : 0;
		}
		for (Org o : orgs.values()) {
			n += org.id.equals(o.parentId) ? count(o) : 0;
		}
		return n;
	}

	private JsonObject personJson(Person p, String viewer) {
		JsonObject o = p.info.deepCopy();
		if (p.pub) {
			return merge(o, obj("status", 9, "subscribe", p.subscribers.contains(viewer), "manager", p.managers.contains(viewer), "fold", p.fold));
		}
		boolean opened = p.system || userOf(p.id) != null;
		Org org = orgs.get(p.orgId);
		return merge(o, obj("status", opened ? 3 : 1, "hasOpened", opened, "department", org == null ? "" : org.name));
	}

	private JsonObject meJson(User u) {
		Person p = persons.get(u.personId);
		return merge(personJson(p, p.id), obj("openId", u.openId, "oId", u.oId, "open_eid", str(customer, "eid"), "orgId", p.orgId));
	}

	private JsonObject userJson(User u) {
		Person p = persons.get(u.personId);
		return obj("id", str(p.info, "wbUserId"), "screen_name", p.name, "email", u.userName, "profile_image_url",
				p.info.has("photoUrl") ? str(p.info, "photoUrl") : "", "company_name", str(customer, "name"), "user_domain",
				str(customer, "eid"), "default_network_type", str(customer, "networkType"), "defaultNetworkType", str(customer, "networkType"));
	}

	private Doc doc(Call c) throws Fail {
		Doc d = docs.get(c.req("fileId"));
		check(d != null, 404, "文件不存在");
		return d;
	}

	// ---- conversations ----

	private long tick() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	private long since(Call c) {
		try {
			return Long.parseLong(c.p("lastUpdateTime"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A conversation of ids (a public account's own is its member too), in every member's list. */
	private Group newGroup(String groupId, int type, String name, String creator, String publicId, List<String> ids) {
		Group g = new Group();
		g.id = groupId != null ? groupId : "g" + (++seq);
		g.type = type;
		g.name = name;
		g.creator = creator;
		g.publicId = publicId;
		List<String> all = new ArrayList<String>(ids);
		if (publicId != null) {
			all.add(publicId);
		}
		for (String id : all) {
			g.members.put(id, new Member());
			g.members.get(id).updated = tick();
		}
		groups.put(g.id, g);
		return g;
	}

	/** A person joins (again): sees what is said from now on. */
	private void join(Group g, String id) {
		Member m = g.members.get(id);
		if (m == null || (m.status & 1) == 0) {
			m = m == null ? new Member() : m;
			m.status |= 1;
			m.clearedAt = clock;
			m.hidden = false;
			g.members.put(id, m);
		}
	}

	private Group group(Call c) throws Fail {
		Group g = groups.get(c.req("groupId"));
		check(g != null, 404, "会话不存在");
		return g;
	}

	/** My state in the conversation; I must still be in it. */
	private Member member(Group g, String self) throws Fail {
		Member m = g.members.get(self);
		check(m != null && (m.status & 1) == 1, 403, "你已不在该会话中");
		return m;
	}

	/** Who speaks: the public account when its manager (not its follower) calls about its conversation. */
	private String self(Group g, String v) {
		if (g != null && g.publicId != null && !g.members.containsKey(v) && persons.get(g.publicId).managers.contains(v)) {
			return g.publicId;
		}
		return v;
	}

	/** The conversation the call names by groupId, publicId or the partner (userKey), made when asked. */
	private Group find(Call c, String v, String userKey, boolean create) throws Fail {
		if (c.p("groupId") != null) {
			return group(c);
		}
		Person p = person(c.p("publicId") != null ? c.p("publicId") : c.req(userKey));
		if (p.pub) {
			return findPublic(p, v, create);
		}
		for (Group g : groups.values()) {
			if (g.type == 1 && g.members.containsKey(v) && g.members.containsKey(p.id)) {
				return g;
			}
		}
		List<String> ids = new ArrayList<String>();
		ids.add(v);
		ids.add(p.id);
		return !create || p.system || p.id.equals(v) ? null : newGroup(null, 1, null, v, null, ids);
	}

	private Group findPublic(Person acc, String v, boolean create) {
		for (Group g : groups.values()) {
			if (acc.id.equals(g.publicId) && g.members.containsKey(v)) {
				return g;
			}
		}
		List<String> ids = new ArrayList<String>();
		ids.add(v);
		return create ? newGroup(null, 3, acc.name, acc.id, acc.id, ids) : null;
	}

	private Msg message(Group g, String msgId) throws Fail {
		check(messages.containsKey(msgId) && g.msgs.contains(messages.get(msgId)), 404, "消息不存在");
		return messages.get(msgId);
	}

	/** Stores a message: read by its sender, the conversation back in every member's list. */
	private void add(Group g, Msg x) {
		x.id = "m" + (++seq);
		x.stamp = tick();
		x.sendTime = timeFormat.format(new Date());
		x.readBy.add(x.from);
		x.len = x.len == 0 && x.content != null ? x.content.length() : x.len;
		g.msgs.add(x);
		messages.put(x.id, x);
		for (Member m : g.members.values()) {
			if ((m.status & 1) == 1) {
				m.hidden = false;
				m.updated = x.stamp;
			}
		}
	}

	private void system(Group g, String from, String text) {
		Msg x = new Msg();
		x.from = from;
		x.type = 0;
		x.content = text;
		add(g, x);
	}

	private void touch(Group g) {
		long now = tick();
		for (Member m : g.members.values()) {
			m.updated = (m.status & 1) == 1 ? now : m.updated;
		}
	}

	/** The messages self sees, oldest first, up to leaving (menu clicks are events, not shown). */
	private List<Msg> visible(Group g, String self) {
		List<Msg> list = new ArrayList<Msg>();
		Member m = g.members.get(self);
		for (Msg x : g.msgs) {
			if (x.type != 9 && !x.hiddenFor.contains(self) && x.stamp > m.clearedAt && ((m.status & 1) == 1 || x.stamp <= m.leftAt)) {
				list.add(x);
			}
		}
		return list;
	}

	/** Unread messages; notices: only the to-do group's notices (cards with no to-do status). */
	private int unread(Group g, String self, boolean notices) {
		int n = 0;
		for (Msg x : visible(g, self)) {
			n += !x.readBy.contains(self) && (!notices || (g.type == 8 && x.todoStatus.isEmpty())) ? 1 : 0;
		}
		return n;
	}

	private Object read(Group g, String self, boolean notices) throws Fail {
		Member m = member(g, self);
		for (Msg x : visible(g, self)) {
			if (!notices || (g.type == 8 && x.todoStatus.isEmpty())) {
				x.readBy.add(self);
			}
		}
		m.updated = tick();
		return null;
	}

	private void toggle(String path, int bit) {
		on(path, c -> {
			Member m = member(group(c), me(c).personId);
			m.status = c.i("status", 0) == 1 ? m.status | bit : m.status & ~bit;
			m.updated = tick();
			return null;
		});
	}

	private JsonObject groupList(String self, long since) {
		JsonArray list = new JsonArray();
		for (Group g : groups.values()) {
			Member m = g.members.get(self);
			if (m != null && !m.hidden && m.updated > since) {
				list.add(groupJson(g, self));
			}
		}
		return obj("count", list.size(), "updateTime", String.valueOf(clock), "list", list);
	}

	private JsonObject groupJson(Group g, String self) {
		String name = g.publicId != null ? persons.get(g.publicId).name : g.name;
		JsonArray participant = new JsonArray();
		for (Map.Entry<String, Member> e : g.members.entrySet()) {
			if (!e.getKey().equals(self) && (e.getValue().status & 1) == 1) {
				participant.add(personJson(persons.get(e.getKey()), self));
				name = g.type == 1 || self.equals(g.publicId) ? persons.get(e.getKey()).name : name;
			}
		}
		List<Msg> seen = visible(g, self);
		Msg last = seen.isEmpty() ? null : seen.get(seen.size() - 1);
		Person acc = g.publicId != null ? persons.get(g.publicId) : null;
		JsonElement menu = acc != null && !g.publicId.equals(self) ? acc.info.get("menu") : null;
		// to a user who manages the account, its conversation is the list of the account's conversations (type 5)
		return obj("groupId", g.id, "groupName", name, "groupType", acc != null && acc.managers.contains(self) ? 5 : g.type, "creator", g.creator, "groupMessage", g.announcement,
				"unreadCount", unread(g, self, false), "notifyUnreadCount", unread(g, self, true), "status", g.members.get(self).status,
				"lastMsgId", last == null ? null : last.id, "lastMsgSendTime", last == null ? null : last.sendTime,
				"lastMsg", last == null ? null : msgJson(last, self), "menu", menu == null ? null : menu.deepCopy(), "fold", acc != null && acc.fold,
				"manager", self.equals(g.publicId) ? 1 : 0, "participant", participant);
	}

	private JsonObject msgJson(Msg x, String self) {
		return obj("msgId", x.id, "fromUserId", x.from, "nickname", persons.get(x.from).name, "sendTime", x.sendTime, "content", x.content,
				"msgLen", x.len, "msgType", x.type, "status", x.readBy.contains(self) ? 1 : 0, "direction", x.from.equals(self) ? 1 : 0,
				"todoStatus", x.todoStatus, "isGif", x.gif ? 1 : 0, "param", x.param == null ? null : mention(x, self));
	}

	/** The param as self sees it: when its notifyTo names self, a notifyDesc tells who mentioned them. */
	private JsonObject mention(Msg x, String self) {
		JsonObject param = x.param.deepCopy();
		if (param.has("notifyTo") && param.get("notifyTo").isJsonArray() && param.getAsJsonArray("notifyTo").contains(new JsonPrimitive(self))) {
			param.addProperty("notifyDesc", persons.get(x.from).name + "@了你");
		}
		return param;
	}

	/** Messages after lastUpdateTime, oldest first; fetching them reads them. */
	private Object timeline(Call c) throws Fail {
		String v = me(c).personId;
		Group g = find(c, v, "userId", false);
		String self = self(g, v);
		String updateTime = String.valueOf(clock);
		JsonArray list = new JsonArray();
		if (g != null) {
			Member m = g.members.get(self);
			check(m != null, 403, "不是该会话的成员");
			boolean read = false;
			for (Msg x : visible(g, self)) {
				if (x.stamp > since(c)) {
					list.add(msgJson(x, self));
					read |= x.readBy.add(self);
				}
			}
			m.updated = read ? tick() : m.updated;
		}
		return obj("groupId", g == null ? null : g.id, "updateTime", updateTime, "list", list);
	}

	private Object send(Call c) throws Fail {
		String v = me(c).personId;
		Group g = find(c, v, "toUserId", true);
		check(g != null, 400, "不能给该用户发消息");
		String self = self(g, v);
		member(g, self);
		check(g.type != 7 && g.type != 8, 403, "该会话不能发送消息");
		String clientId = c.p("clientMsgId");
		for (Msg old : g.msgs) {
			if (clientId != null && clientId.equals(old.clientId) && old.from.equals(self)) {
				return obj("groupId", g.id, "msgId", old.id, "sendTime", old.sendTime);
			}
		}
		Msg x = new Msg();
		x.from = self;
		x.clientId = clientId;
		x.type = c.i("msgType", 2);
		x.len = c.i("msgLen", 0);
		x.content = c.p("content");
		x.gif = "1".equals(c.p("isGif")) || "true".equals(c.p("isGif"));
		try {
			x.param = c.p("param") == null ? null : JsonParser.parseString(c.p("param")).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(400, "param格式错误");
		}
		try {
			x.file = c.p("file") == null ? null : Base64.getMimeDecoder().decode(c.p("file"));
		} catch (IllegalArgumentException e) {
			throw new Fail(400, "文件格式错误");
		}
		add(g, x);
		if (x.type == 9 && g.publicId != null) {
			clicked(g, x);
		}
		return obj("groupId", g.id, "msgId", x.id, "sendTime", x.sendTime);
	}

	/** A menu click: the account answers with the "reply" of the clicked menu item, if it has one. */
	private void clicked(Group g, Msg click) {
		JsonObject event = click.param == null ? null : click.param.getAsJsonObject("eventData");
		String key = event == null ? null : str(event, "menuItem");
		JsonElement menu = persons.get(g.publicId).info.get("menu");
		String reply = key == null || menu == null ? null : reply(menu.getAsJsonArray(), key);
		if (reply != null) {
			system(g, g.publicId, reply);
			g.msgs.get(g.msgs.size() - 1).type = 2;
		}
	}

	private static String reply(JsonArray menu, String key) {
		for (JsonElement e : menu) {
			JsonObject item = e.getAsJsonObject();
			String found = key.equals(str(item, "key")) ? str(item, "reply") : item.has("sub") ? reply(item.getAsJsonArray("sub"), key) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Object file(Call c) throws Fail {
		Msg x = messages.get(String.valueOf(c.p("msgId")));
		check(x != null && x.file != null, 404, "文件不存在");
		return x.file;
	}

	/**
	 * A join request in the to-do group: its card's link is cloudhub://addgroup,uuid,creator,groupId,userId,eid,text.
	 * The group's creator approves (Y, answer "5": the user joins) or rejects (N, answer "3"); the card is then done.
	 */
	private Object approveJoin(Call c) throws Fail {
		User u = openUser(c.p("openToken"));
		check(u.userName.equals(c.p("userName")) && u.password.equals(c.p("password")), 401, "用户名或密码错误");
		eid(c.p("eid"));
		Group g = groups.get(String.valueOf(c.p("groupid")));
		check(g != null && u.personId.equals(g.creator) && g.creator.equals(c.p("creator")), 403, "只有群主可以审批入群");
		Person p = person(c.req("userid"));
		Msg card = null;
		Group todo = null;
		for (Group t : groups.values()) {
			for (Msg x : t.msgs) {
				if (t.type == 8 && t.members.containsKey(u.personId) && x.param != null
						&& x.param.toString().contains("cloudhub://addgroup," + c.req("uuid") + ",")) {
					card = x;
					todo = t;
				}
			}
		}
		check(card != null, 404, "入群申请不存在");
		check(!"done".equals(card.todoStatus), 400, "您已经审核过了");
		card.todoStatus = "done";
		card.stamp = tick();
		touch(todo);
		if (!"Y".equals(c.p("updatFlag"))) {
			return "3";
		}
		join(g, p.id);
		system(g, u.personId, p.name + "加入了群组");
		return "5";
	}

	// ---- small helpers ----

	static void check(boolean ok, int code, String msg) throws Fail {
		if (!ok) {
			throw new Fail(code, msg);
		}
	}

	/** An object of key/value pairs; null values are left out. */
	private static JsonObject obj(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			Object v = pairs[i + 1];
			if (v != null) {
				o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
						: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
			}
		}
		return o;
	}

	private static JsonObject merge(JsonObject into, JsonObject from) {
		for (Map.Entry<String, JsonElement> e : from.entrySet()) {
			into.add(e.getKey(), e.getValue());
		}
		return into;
	}

	static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString();
	}

	private static List<String> split(String list) {
		List<String> parts = new ArrayList<String>();
		for (String s : list == null ? new String[0] : list.split(",")) {
			if (!s.trim().isEmpty()) {
				parts.add(s.trim());
			}
		}
		return parts;
	}
}
