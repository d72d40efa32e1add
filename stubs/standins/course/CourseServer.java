package standins.course;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the course part's backend (not a product part): the user server
 * http://testapi.example/user/*.do and the learning server http://testapi.learnapp.example/
 * (pronounce/*.do, course/*.do) that com.lansalix.support.http.HttpClient and FileUploader post to.
 * Every answer is the SResponse envelope {"code":0|n,"msg":..,"result":{..}} built from what it holds:
 * users given or registered (phone = account, password, profile), login tokens, verification codes
 * it sent (printed, as no SMS goes out), head images uploaded (kept in &lt;dir&gt;/upload/head and served
 * by GET like every file in &lt;dir&gt;), feedback received (&lt;dir&gt;/feedback.txt), and the pronounce
 * point details, chapter list and course list it was given (&lt;dir&gt;/course.json:
 * {"users":[{phone,pwd,nickname..}],"points":[{prncPoint:{id..},practiceList:[..]}],"chapterList":[..],
 * "courseList":[..]}).
 * Start: java -cp target/classes standins.course.CourseServer &lt;port|0&gt; [dir] [phone:password[:nickname] ...]
 * The app's URLs name the two hosts on port 80: the app's JVM either uses this server as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=&lt;port&gt;, or useAsHttpProxy() in-process; it answers
 * only for those hosts), or maps them with -Djdk.net.hosts.file=&lt;file with "127.0.0.1 testapi.example
 * testapi.learnapp.example"&gt; while this server listens on port 80.
 */
public class CourseServer
{
	public static final String USER_HOST = "testapi.example";
	public static final String LEARN_HOST = "testapi.learnapp.example";

	private final int wantedPort;
	private final File dir;
	private HttpServer server;
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Object> points = new HashMap<String, Object>();
	private final List<Object> chapters = new ArrayList<Object>();
	private final List<Object> courses = new ArrayList<Object>();
	private final List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
	private final Random random = new Random();
	private int uploads;

	/** A refused request: the envelope's code and msg. */
	private static class Fail extends Exception
	{
		final int code;

		Fail(int code, String msg)
		{
			super(msg);
			this.code = code;
		}
	}

	public CourseServer(int port, File dir)
	{
		this.wantedPort = port;
		this.dir = dir;
		dir.mkdirs();
	}

	public void start() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException
			{
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					ex.close();
				}
			}
		});
		server.start();
	}

	public void stop()
	{
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort();
	}

	/** Routes this JVM's plain-HTTP requests (the app's fixed URLs) through this server. */
	public void useAsHttpProxy()
	{
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	// ---- data given (in-process API)

	/** Reads users, points, chapterList and courseList from a JSON file (see the top). */
	@SuppressWarnings("unchecked")
	public synchronized void load(File json) throws IOException
	{
		Map<String, Object> all = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8));
		for (Object u : list(all.get("users"))) {
			Map<String, Object> m = (Map<String, Object>) u;
			addUser(str(m, "phone"), str(m, "pwd"), null).putAll(m);
		}
		for (Object p : list(all.get("points")))
			putPoint(p);
		chapters.addAll(list(all.get("chapterList")));
		courses.addAll(list(all.get("courseList")));
	}

	public synchronized Map<String, Object> addUser(String phone, String pwd, String nickname)
	{
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("phone", phone);
		u.put("pwd", pwd);
		u.put("nickname", nickname);
		u.put("headImg", null);
		u.put("headBgImg", null);
		u.put("learnTotalTime", 0L);
		u.put("learnTotalCount", 0L);
		u.put("playTotalCount", 0L);
		users.put(phone, u);
		return u;
	}

	/** One PronouncePointDetail as JSON: {"prncPoint":{"id":..,..},"practiceList":[..]}. */
	public synchronized void addPointDetail(String json)
	{
		putPoint(Json.parse(json));
	}

	/** The chapterList array as JSON. */
	public synchronized void setChapterList(String json)
	{
		chapters.clear();
		chapters.addAll(list(Json.parse(json)));
	}

	/** One CourseModel as JSON. */
	public synchronized void addCourse(String json)
	{
		courses.add(Json.parse(json));
	}

	/** The user as held (with "pwd"), or null. */
	public synchronized Map<String, Object> getUser(String phone)
	{
		Map<String, Object> u = users.get(phone);
		return u == null ? null : new LinkedHashMap<String, Object>(u);
	}

	/** The last verification code sent to the phone for "register" or "reset", or null. */
	public synchronized String getCode(String type, String phone)
	{
		return codes.get(type + ":" + phone);
	}

	/** Feedback received: account (null when not signed in), contact, content, time. */
	public synchronized List<Map<String, Object>> getFeedback()
	{
		return new ArrayList<Map<String, Object>>(feedback);
	}

	@SuppressWarnings("unchecked")
	private void putPoint(Object detail)
	{
		Map<String, Object> p = (Map<String, Object>) ((Map<String, Object>) detail).get("prncPoint");
		points.put(str(p, "id"), detail);
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException
	{
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		if (host != null && !host.equals(USER_HOST) && !host.equals(LEARN_HOST) && !host.equals("127.0.0.1")
				&& !host.equals("localhost")) {
			reply(ex, 502, "text/plain", ("no route to " + host).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String path = uri.getPath();
		if ("POST".equals(ex.getRequestMethod())) {
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			Map<String, String> params = type != null && type.startsWith("multipart/")
					? multipart(body, type, files) : form(new String(body, StandardCharsets.UTF_8));
			String hostPort = ex.getRequestHeaders().getFirst("Host");
			Map<String, Object> env = new LinkedHashMap<String, Object>();
			try {
				Object result;
				synchronized (this) {
					result = api(path, params, files, hostPort == null ? "127.0.0.1:" + getPort() : hostPort);
				}
				env.put("code", 0L);
				env.put("msg", "");
				env.put("result", result);
			} catch (Fail f) {
				env.put("code", (long) f.code);
				env.put("msg", f.getMessage());
			}
			reply(ex, 200, "application/json; charset=UTF-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File f = new File(dir, path);
		if (!"GET".equals(ex.getRequestMethod()) || path.contains("..") || !f.isFile()) {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String ct = URLConnection.guessContentTypeFromName(f.getName());
		reply(ex, 200, ct == null ? "application/octet-stream" : ct, Files.readAllBytes(f.toPath()));
	}

	private Object api(String path, Map<String, String> p, Map<String, byte[]> files, String host) throws Fail, IOException
	{
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (path.equals("/user/login.do")) {
			Map<String, Object> d = data(p);
			Map<String, Object> u = users.get(str(d, "account"));
			if (u == null || !String.valueOf(u.get("pwd")).equals(str(d, "pwd")))
				throw new Fail(1, "账号或密码错误");
			return signIn(u);
		} else if (path.equals("/user/sendCode.do")) {
			String phone = p.get("phone");
			String type = p.get("type");
			if (empty(phone))
				throw new Fail(1, "请输入手机号");
			if ("register".equals(type) && users.containsKey(phone))
				throw new Fail(1, "该手机号已注册");
			if ("reset".equals(type) && !users.containsKey(phone))
				throw new Fail(1, "该手机号未注册");
			if (!"register".equals(type) && !"reset".equals(type))
				throw new Fail(1, "unknown code type " + type);
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(type + ":" + phone, code);
			System.out.println("[course] verification code for " + phone + " (" + type + "): " + code);
			return out;
		} else if (path.equals("/user/register.do")) {
			Map<String, Object> d = data(p);
			String phone = str(d, "account");
			checkCode("register", phone, str(d, "code"));
			if (users.containsKey(phone))
				throw new Fail(1, "该手机号已注册");
			if (empty(str(d, "pwd")))
				throw new Fail(1, "请输入密码");
			codes.remove("register:" + phone);
			return signIn(addUser(phone, str(d, "pwd"), null));
		} else if (path.equals("/user/resetPwd.do")) {
			Map<String, Object> d = data(p);
			String phone = str(d, "account");
			checkCode("reset", phone, p.get("code"));
			Map<String, Object> u = users.get(phone);
			if (u == null)
				throw new Fail(1, "该手机号未注册");
			if (empty(str(d, "newPwd")))
				throw new Fail(1, "请输入密码");
			codes.remove("reset:" + phone);
			u.put("pwd", str(d, "newPwd"));
			return out;
		} else if (path.equals("/user/updatePwd.do")) {
			Map<String, Object> u = signedIn(p);
			Map<String, Object> d = data(p);
			if (str(d, "account") != null && !str(d, "account").equals(u.get("phone")))
				throw new Fail(1, "账号不符");
			if (!String.valueOf(u.get("pwd")).equals(str(d, "oldPwd")))
				throw new Fail(1, "原密码错误");
			if (empty(str(d, "newPwd")))
				throw new Fail(1, "请输入密码");
			u.put("pwd", str(d, "newPwd"));
			return out;
		} else if (path.equals("/user/updateUser.do")) {
			Map<String, Object> u = signedIn(p);
			if (empty(p.get("nickname")))
				throw new Fail(1, "昵称不能为空");
			u.put("nickname", p.get("nickname"));
			out.put("userInfo", info(u));
			return out;
		} else if (path.equals("/user/updateHeadImg.do")) {
			Map<String, Object> u = signedIn(p);
			byte[] image = files.get("file");
			if (image == null || image.length == 0)
				throw new Fail(1, "没有图片");
			String name = "upload/head/" + u.get("phone") + "-" + (++uploads) + ".png";
			File f = new File(dir, name);
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), image);
			u.put("headImg", "http://" + host + "/" + name);
			out.put("headImg", u.get("headImg"));
			return out;
		} else if (path.equals("/user/feedback.do")) {
			if (empty(p.get("content")))
				throw new Fail(1, "请输入反馈内容");
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			String token = str(common(p), "token");
			f.put("account", token == null ? null : tokens.get(token));
			f.put("contact", p.get("contact"));
			f.put("content", p.get("content"));
			f.put("time", System.currentTimeMillis());
			feedback.add(f);
			OutputStream o = new FileOutputStream(new File(dir, "feedback.txt"), true);
			o.write((Json.write(f) + "\n").getBytes(StandardCharsets.UTF_8));
			o.close();
			return out;
		} else if (path.equals("/pronounce/pointDetail.do")) {
			Object detail = points.get(str(data(p), "prncPointId"));
			if (detail == null)
				throw new Fail(1, "没有该发音点");
			return detail;
		} else if (path.equals("/pronounce/chapterList.do")) {
			out.put("chapterList", chapters);
			return out;
		} else if (path.equals("/course/courseList.do")) {
			out.put("courseList", courses);
			return out;
		}
		throw new Fail(404, "no such api: " + path);
	}

	private Map<String, Object> signIn(Map<String, Object> u)
	{
		String token = UUID.randomUUID().toString();
		tokens.put(token, (String) u.get("phone"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("token", token);
		out.put("userInfo", info(u));
		return out;
	}

	private static Map<String, Object> info(Map<String, Object> u)
	{
		Map<String, Object> i = new LinkedHashMap<String, Object>(u);
		i.remove("pwd");
		return i;
	}

	/** The user whose login token the "common" field carries. */
	private Map<String, Object> signedIn(Map<String, String> p) throws Fail
	{
		String phone = tokens.get(str(common(p), "token"));
		if (phone == null || !users.containsKey(phone))
			throw new Fail(2, "请先登录");
		return users.get(phone);
	}

	private void checkCode(String type, String phone, String code) throws Fail
	{
		if (empty(code) || !code.equals(codes.get(type + ":" + phone)))
			throw new Fail(1, "验证码错误");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> common(Map<String, String> p) throws Fail
	{
		try {
			Object c = p.get("common") == null ? null : Json.parse(p.get("common"));
			return c instanceof Map ? (Map<String, Object>) c : new HashMap<String, Object>();
		} catch (RuntimeException e) {
			throw new Fail(1, "bad common: " + e);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(Map<String, String> p) throws Fail
	{
		try {
			Object d = Json.parse(p.get("data"));
			if (d instanceof Map)
				return (Map<String, Object>) d;
		} catch (RuntimeException e) {
			// answered below
		}
		throw new Fail(1, "bad data");
	}

	private static String str(Map<String, Object> m, String key)
	{
		Object v = m.get(key);
		return v == null ? null : String.valueOf(v);
	}

	private static boolean empty(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o)
	{
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	private static Map<String, String> form(String body) throws IOException
	{
		Map<String, String> m = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	/** Text fields of a multipart/form-data body; file parts go into files by field name. */
	private static Map<String, String> multipart(byte[] body, String type, Map<String, byte[]> files)
	{
		Map<String, String> m = new HashMap<String, String>();
		String b = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(b))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n"))
				content = content.substring(0, content.length() - 2);
			int n = headers.indexOf("name=\"");
			if (n < 0)
				continue;
			String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				files.put(name, bytes);
			else
				m.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	public static void main(String[] args) throws Exception
	{
		File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("course").toFile();
		CourseServer s = new CourseServer(Integer.parseInt(args[0]), dir);
		File seed = new File(dir, "course.json");
		if (seed.isFile())
			s.load(seed);
		for (int i = 2; i < args.length; i++) {
			String[] u = args[i].split(":", 3);
			s.addUser(u[0], u[1], u.length > 2 ? u[2] : null);
		}
		s.start();
		System.out.println("course stand-in on " + s.getBaseUrl() + ", files in " + dir);
	}
}
