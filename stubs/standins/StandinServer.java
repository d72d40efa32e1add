package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in base for the servers the app talks to (not a product part): an HTTP or HTTPS server on
 * 127.0.0.1 with a storage folder, start/stop, the bound port and optional checks of
 * "Authorization: Bearer &lt;token&gt;" against the sign-in tokens it was given.
 * TLS uses a PKCS12 key store that is loaded, or generated with the JDK's keytool for the given
 * host names plus localhost and 127.0.0.1; a trust store holding only its certificate is written
 * beside it (&lt;keystore&gt;-trust.p12, same password) for -Djavax.net.ssl.trustStore. From the
 * command line ("--tls keystore.p12") the password is "changeit".
 */
public abstract class StandinServer
{
	protected final File dir;
	private final int wantedPort;
	private HttpServer server;
	private ExecutorService executor;
	private Certificate certificate;
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

	protected StandinServer(int port, File dir)
	{
		this.wantedPort = port;
		this.dir = dir;
		dir.mkdirs();
	}

	/** Starts plain HTTP on 127.0.0.1. */
	public void start() throws IOException
	{
		bind(HttpServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0));
	}

	/** Starts HTTPS on 127.0.0.1 with keystore (generated for hostNames if the file is missing). */
	public void startTls(File keystore, String password, String... hostNames) throws Exception
	{
		if (!keystore.exists())
			generateKeystore(keystore, password, hostNames);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		certificate = ks.getCertificate(ks.aliases().nextElement());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext serverSsl = SSLContext.getInstance("TLS");
		serverSsl.init(kmf.getKeyManagers(), null, null);
		KeyStore trust = KeyStore.getInstance("PKCS12");
		trust.load(null, null);
		trust.setCertificateEntry("standin", certificate);
		FileOutputStream out = new FileOutputStream(trustStoreFile(keystore));
		try {
			trust.store(out, password.toCharArray());
		} finally {
			out.close();
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", wantedPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverSsl));
		bind(https);
	}

	public static File trustStoreFile(File keystore)
	{
		return new File(keystore.getPath().replaceAll("\\.p12$", "") + "-trust.p12");
	}

	/** An SSL context whose only trusted certificate is this server's (for in-process tests). */
	public SSLContext clientSslContext() throws Exception
	{
		KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
		trust.load(null, null);
		trust.setCertificateEntry("standin", certificate);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, tmf.getTrustManagers(), null);
		return ctx;
	}

	private static void generateKeystore(File keystore, String password, String... hostNames) throws Exception
	{
		StringBuilder san = new StringBuilder("dns:localhost,ip:127.0.0.1");
		for (String h : hostNames)
			san.append(",dns:").append(h);
		String cn = hostNames.length > 0 ? hostNames[0] : "localhost";
		File parent = keystore.getAbsoluteFile().getParentFile();
		parent.mkdirs();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", password,
				"-keypass", password, "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
				"-validity", "3650", "-dname", "CN=" + cn, "-ext", "SAN=" + san)
				.redirectErrorStream(true).start();
		String log = new String(readAll(p.getInputStream()), "UTF-8");
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + log);
	}

	private void bind(HttpServer s)
	{
		server = s;
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException
			{
				try {
					StandinServer.this.handle(ex);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						send(ex, 500, "text/plain", String.valueOf(e));
					} catch (IOException ignored) {
						// response already started
					}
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
			executor.shutdownNow();
			server = null;
		}
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** http(s)://127.0.0.1:port without a trailing slash. */
	public String getBaseUrl()
	{
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + getPort();
	}

	/**
	 * Once a token is given, the requests on which the client adds its sign-in token must carry
	 * "Authorization: Bearer" with one of them.
	 */
	public void addToken(String token)
	{
		tokens.add(token);
	}

	/** False (after answering 401) when tokens are required and the request has none of them. */
	protected boolean tokenOk(HttpExchange ex) throws IOException
	{
		if (tokens.isEmpty())
			return true;
		java.util.List<String> all = ex.getRequestHeaders().get("Authorization");
		for (String a : all == null ? new java.util.ArrayList<String>() : all)
			if (a.startsWith("Bearer ") && tokens.contains(a.substring(7).trim()))
				return true;
		send(ex, 401, "text/plain", "invalid or missing bearer token");
		return false;
	}

	protected abstract void handle(HttpExchange ex) throws Exception;

	// ---- helpers

	protected static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0)
			bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	protected static void send(HttpExchange ex, int code, String type, String body) throws IOException
	{
		send(ex, code, type, body.getBytes("UTF-8"));
	}

	protected static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		boolean none = body == null || body.length == 0 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, none ? -1 : body.length);
		if (!none) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Query or form parameters, decoded. */
	protected static Map<String, String> params(String raw) throws IOException
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (raw == null)
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return m;
	}

	/** A parser that refuses DOCTYPEs where the platform parser supports it. */
	protected static javax.xml.parsers.DocumentBuilder parser(boolean namespaces) throws Exception
	{
		javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(namespaces);
		try {
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			f.setExpandEntityReferences(false);
		}
		return f.newDocumentBuilder();
	}

	/** A single plain file name (no path parts), else null. */
	protected static String safeName(String name)
	{
		return name != null && name.matches("[A-Za-z0-9_@.+=-]+") && !name.startsWith(".") ? name : null;
	}

	protected static void writeFile(File f, byte[] data) throws IOException
	{
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	protected static byte[] readFile(File f) throws IOException
	{
		FileInputStream in = new FileInputStream(f);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/** Command-line start: args[0] port, args[1] folder, then "--tls keystore" and the rest. */
	protected static String[] startFromArgs(StandinServer s, String[] args, String... hostNames) throws Exception
	{
		int i = 2;
		if (args.length > 3 && args[2].equals("--tls")) {
			s.startTls(new File(args[3]), "changeit", hostNames);
			i = 4;
		} else {
			s.start();
		}
		System.out.println(s.getClass().getSimpleName() + " listening on " + s.getBaseUrl()
				+ ", storage " + s.dir.getAbsolutePath());
		String[] rest = new String[args.length - i];
		System.arraycopy(args, i, rest, 0, rest.length);
		return rest;
	}
}
