package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote device management (settings) server and the data-list URL that
 * communication/PollingHttpClass polls.
 * Settings: POST &lt;PRDMServerAddress&gt;/api/PRDMConfiguration with the device's PDRout.config as body;
 * the server keeps each body (&lt;dir&gt;/received/PDRout-N.config) and answers 200 with the settings
 * file it holds (&lt;dir&gt;/PDRin.config, the client stores it as its PDRin.config), or 204 when it
 * holds none. When accounts are given it asks for HTTP Basic authentication (401 with
 * WWW-Authenticate; the client's user name is "domain\\user" or "user"), and with sign-in tokens
 * given it requires "Authorization: Bearer" (401). The client reads no ETag or dates.
 * Data list: GET &lt;DataListURL&gt; answers the file of that name in &lt;dir&gt; (CSV as given), else 404.
 * Start: java -cp target/classes standins.SettingsServer &lt;port&gt; &lt;dir&gt; [--tls keystore.p12] [user:password ...]
 */
public class SettingsServer extends StandinServer
{
	public static final String SETTINGS_FILE = "PDRin.config";
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private int received;

	public SettingsServer(int port, File dir)
	{
		super(port, dir);
	}

	/** user is "domain\\user" or "user", as the client puts it in its Basic credentials. */
	public void addAccount(String user, String password)
	{
		accounts.put(user, password);
	}

	/** The settings file answered to the device; null removes it (then 204). */
	public void setSettingsFile(byte[] config) throws Exception
	{
		File f = new File(dir, SETTINGS_FILE);
		if (config == null)
			f.delete();
		else
			writeFile(f, config);
	}

	/** Serves data at &lt;base&gt;/&lt;name&gt;. */
	public void putFile(String name, byte[] data) throws Exception
	{
		writeFile(new File(dir, safeName(name)), data);
	}

	/** The n-th (from 1) configuration the device posted, or null. */
	public byte[] receivedConfig(int n) throws Exception
	{
		File f = new File(dir, "received/PDRout-" + n + ".config");
		return f.exists() ? readFile(f) : null;
	}

	public synchronized int receivedCount()
	{
		return received;
	}

	@Override
	protected void handle(HttpExchange ex) throws Exception
	{
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/api/PRDMConfiguration") && "POST".equals(ex.getRequestMethod())) {
			if (!tokenOk(ex) || !authorized(ex))
				return;
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				writeFile(new File(dir, "received/PDRout-" + (++received) + ".config"), body);
			}
			File settings = new File(dir, SETTINGS_FILE);
			if (settings.exists())
				send(ex, 200, "application/octet-stream", readFile(settings));
			else
				send(ex, 204, null, (byte[]) null);
			return;
		}
		String name = safeName(path.substring(path.lastIndexOf('/') + 1));
		File f = name == null ? null : new File(dir, name);
		if (!"GET".equals(ex.getRequestMethod()) || f == null || !f.isFile() || name.equals(SETTINGS_FILE))
			send(ex, 404, "text/plain", "not found: " + path);
		else
			send(ex, 200, name.endsWith(".csv") ? "text/csv" : "application/octet-stream", readFile(f));
	}

	private boolean authorized(HttpExchange ex) throws Exception
	{
		if (accounts.isEmpty())
			return true;
		List<String> all = ex.getRequestHeaders().get("Authorization");
		for (String a : all == null ? new ArrayList<String>() : all) {
			if (!a.startsWith("Basic "))
				continue;
			String up = new String(Base64.getDecoder().decode(a.substring(6).trim()), "UTF-8");
			int c = up.indexOf(':');
			if (c > 0 && up.substring(c + 1).equals(accounts.get(up.substring(0, c))))
				return true;
		}
		readAll(ex.getRequestBody());
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"PRDM\"");
		send(ex, 401, "text/plain", "authentication required");
		return false;
	}

	public static void main(String[] args) throws Exception
	{
		SettingsServer s = new SettingsServer(Integer.parseInt(args[0]), new File(args[1]));
		for (String account : startFromArgs(s, args, "datalist.example")) {
			int c = account.indexOf(':');
			s.addAccount(account.substring(0, c), account.substring(c + 1));
		}
	}
}
