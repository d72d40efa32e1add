package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the mobile server and the Dictation Hub upload service (the servers behind
 * communication/HTTPSender; channels C1/C2). It speaks their upload protocol:
 * each POST is multipart/form-data with the fields username, password and bytes; a file comes in
 * 1 MiB posts named &lt;file&gt;.partN (N from 1), every file is followed by an empty post, and the
 * dictation ends with &lt;name&gt;.xml (SpeechExecDictation). The server checks the account, appends
 * the parts in order, and on the XML checks the audio's part count (uploadchunkcount) and SHA-1
 * (sha1Hash) and then stores the whole files in &lt;dir&gt;/&lt;user&gt;/: the audio under its name,
 * the photo zip (sent as &lt;file&gt;.att) under the XML's attachmentfilename, and the XML.
 * Answer: HTTP 200; the first body line is "OK ..." or an error code the client reads:
 * Code1 = unknown user or wrong password, Code2 = malformed upload (no file part, bad name, part
 * out of order), Code3 = incomplete or damaged file (part count or SHA-1 differ from the XML).
 * Start: java -cp target/classes standins.UploadServer &lt;port&gt; &lt;dir&gt; [--tls keystore.p12] [user:password ...]
 */
public class UploadServer extends StandinServer
{
	/** The hub's fixed host (beans/DictationHub), put into the generated certificate. */
	public static final String HUB_HOST = "dictation-hub.example";

	private static final Pattern PART = Pattern.compile("(.+)\\.part(\\d+)");
	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	/** Per user: file name -> parts received so far, in arrival order. */
	private final Map<String, Map<String, Integer>> pending = new HashMap<String, Map<String, Integer>>();

	public UploadServer(int port, File dir)
	{
		super(port, dir);
	}

	public void addAccount(String user, String password)
	{
		accounts.put(user, password);
	}

	/** Where the complete files of a user are stored. */
	public File userDir(String user)
	{
		return new File(dir, user.replaceAll("[^A-Za-z0-9._@-]", "_"));
	}

	@Override
	protected void handle(HttpExchange ex) throws Exception
	{
		if (!"POST".equals(ex.getRequestMethod())) {
			send(ex, 405, "text/plain", "POST only");
			return;
		}
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0) {
			// the client closes every file with an empty post
			send(ex, 200, "text/plain", "OK\r\n");
			return;
		}
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			send(ex, 200, "text/plain", "Code2 not multipart/form-data\r\n");
			return;
		}
		Map<String, String> fields = new HashMap<String, String>();
		byte[] content = parseMultipart(body, type.substring(b + 9).trim(), fields);
		send(ex, 200, "text/plain", receive(fields.get("username"), fields.get("password"), fields.get("filename"), content) + "\r\n");
	}

	private synchronized String receive(String user, String password, String fileName, byte[] content) throws Exception
	{
		if (user == null || password == null || !password.equals(accounts.get(user)))
			return "Code1 unknown user or wrong password";
		String name = safeName(fileName);
		if (name == null || content == null)
			return "Code2 no valid file part";
		Map<String, Integer> files = pending.get(user);
		if (files == null)
			pending.put(user, files = new HashMap<String, Integer>());
		File incoming = new File(userDir(user), ".incoming");
		Matcher m = PART.matcher(name);
		if (m.matches()) {
			String file = m.group(1);
			int n = Integer.parseInt(m.group(2));
			Integer have = files.get(file);
			if (n != 1 && (have == null || have != n - 1))
				return "Code2 part " + n + " of " + file + " out of order";
			incoming.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(incoming, file), n != 1);
			out.write(content);
			out.close();
			files.put(file, n);
			return "OK " + name;
		}
		if (!name.endsWith(".xml"))
			return "Code2 neither a part nor the dictation XML: " + name;
		return finish(user, files, incoming, name, content);
	}

	private String finish(String user, Map<String, Integer> files, File incoming, String xmlName, byte[] xml) throws Exception
	{
		Document doc = parser(false).parse(new ByteArrayInputStream(xml));
		String chunks = text(doc, "uploadchunkcount");
		String sha1 = text(doc, "sha1Hash");
		String attachment = safeName(text(doc, "attachmentfilename"));
		// the XML is named after the audio file without its extension; the photo zip after the audio file + ".att"
		String base = xmlName.substring(0, xmlName.length() - 4);
		List<String> mine = new ArrayList<String>();
		for (String file : files.keySet()) {
			String audio = file.endsWith(".att") ? file.substring(0, file.length() - 4) : file;
			if (audio.lastIndexOf('.') > 0 && audio.substring(0, audio.lastIndexOf('.')).equals(base))
				mine.add(file);
		}
		for (String file : mine) {
			if (file.endsWith(".att"))
				continue;
			byte[] data = readFile(new File(incoming, file));
			if (!String.valueOf(files.get(file)).equals(chunks) || !sha1Hex(data).equalsIgnoreCase(sha1)) {
				String error = "Code3 " + file + ": " + files.get(file) + " parts / SHA-1 " + sha1Hex(data)
						+ ", XML says " + chunks + " / " + sha1;
				discard(files, incoming, mine);
				return error;
			}
		}
		File out = userDir(user);
		for (String file : mine) {
			String target = file.endsWith(".att") && attachment != null ? attachment : file;
			File dest = new File(out, target);
			dest.delete();
			if (!new File(incoming, file).renameTo(dest))
				throw new IOException("cannot store " + dest);
			files.remove(file);
		}
		writeFile(new File(out, xmlName), xml);
		return "OK " + xmlName + " stored with " + mine;
	}

	private static void discard(Map<String, Integer> files, File incoming, List<String> names)
	{
		for (String file : names) {
			new File(incoming, file).delete();
			files.remove(file);
		}
	}

	private static String text(Document doc, String tag)
	{
		NodeList l = doc.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	static String sha1Hex(byte[] data) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-1").digest(data))
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** Fills fields (form fields plus "filename" of the bytes part) and returns the bytes part. */
	static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> fields) throws IOException
	{
		if (boundary.startsWith("\"") && boundary.endsWith("\""))
			boundary = boundary.substring(1, boundary.length() - 1);
		byte[] next = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		byte[] bytesPart = null;
		int pos = indexOf(body, ("--" + boundary).getBytes("ISO-8859-1"), 0);
		while (pos >= 0) {
			int start = pos + next.length - 2;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			start += 2;
			int end = indexOf(body, next, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			if (end < 0 || headEnd < 0 || headEnd > end)
				break;
			String head = new String(body, start, headEnd - start, "ISO-8859-1");
			String name = attribute(head, "name");
			String fileName = attribute(head, "filename");
			byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
			if (fileName != null) {
				fields.put("filename", fileName);
				bytesPart = value;
			} else if (name != null) {
				fields.put(name, new String(value, "ISO-8859-1"));
			}
			pos = end + 2;
		}
		return bytesPart;
	}

	private static String attribute(String head, String attr)
	{
		Matcher m = Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main(String[] args) throws Exception
	{
		UploadServer s = new UploadServer(Integer.parseInt(args[0]), new File(args[1]));
		for (String account : startFromArgs(s, args, HUB_HOST)) {
			int c = account.indexOf(':');
			s.addAccount(account.substring(0, c), account.substring(c + 1));
		}
	}
}
