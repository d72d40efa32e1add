package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the cloud dictation service the app uses (channels C4/C5, communication/speechdrive):
 * the broker (SOAP 1.2, GetAssociatedSubscriptionList), the regional service (SOAP 1.2 actions of
 * ReginalServiceCaller, authenticated by its TokenHeader), the blob storage (PUT block, PUT block
 * list, HEAD, GET with x-ms-range, shared-access signatures), the trial sign-up (GET country list,
 * POST account) and the account activation POST of the e-mail link. It holds the accounts and
 * subscriptions it was given, stores uploaded blobs in &lt;dir&gt;/blobs/&lt;name&gt; exactly as received
 * (AES-encrypted by the client with the subscription's SessionInfo), checks each finished upload
 * (blob committed, decrypts with SessionInfo to the announced size and SHA-256) and reports the
 * dictation states, which a test may change, together with attachments it adds.
 * Paths: &lt;base&gt;/SELiveBroker.svc/SELiveBrokerServiceAddress, &lt;base&gt;/WebDriveServer.svc/SELiveServiceAddress,
 * &lt;base&gt;/&lt;account&gt;.blob.core.windows.net/&lt;blob&gt; (or /&lt;blob&gt; with such a Host), /service/ and
 * /appservice/ (trial), /activate.
 * Start: java -cp target/classes standins.SpeechServer &lt;port&gt; &lt;dir&gt; [--tls keystore.p12]
 * [email:password[:subscription] ...] [country=ISO:Name:id ...]
 */
public class SpeechServer extends StandinServer
{
	public static final String[] HOSTS = {"livebroker.example", "broker.example", "portal.example",
			"www.dictation-service.example", "devstore.blob.core.windows.net"};
	static final String SVC = "http://live.speechexec.com/SELiveService/2012/01";
	static final String DC = "http://schemas.datacontract.org/2004/07/SpExec.WebDrive.WebRole";
	/** ReginalServiceCaller's state numbers used here. */
	public static final int STATE_TRANSCRIPTION_PENDING = 2, STATE_NOT_FOUND = 15;

	public static class Account
	{
		public final String email;
		String password, passwordHash, activationId;
		boolean hashFirst, activationUsed;
		public volatile boolean activated = true, marketing;
		public final List<Subscription> subscriptions = new ArrayList<Subscription>();

		Account(String email)
		{
			this.email = email;
		}

		boolean checkPassword(String pw) throws Exception
		{
			if (password != null)
				return password.equals(pw);
			if (passwordHash == null || pw == null)
				return false;
			String[] p = passwordHash.split(":");
			byte[] salt = Base64.getMimeDecoder().decode(p[hashFirst ? 3 : 2]);
			byte[] hash = Base64.getMimeDecoder().decode(p[hashFirst ? 2 : 3]);
			PBEKeySpec spec = new PBEKeySpec(pw.toCharArray(), salt, Integer.parseInt(p[1]), hash.length * 8);
			return MessageDigest.isEqual(hash, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
		}
	}

	public static class Subscription
	{
		public final String id = guid(), name, sessionInfo = guid().replace("-", ""),
				inboxFolderId = guid(), finishedFolderId = guid();
		public final Account owner;
		public volatile boolean suspended, transcription, multiSpeaker, speechRecognition;
		public volatile List<String> preferredLanguages = new ArrayList<String>(), supportedLanguages = new ArrayList<String>();
		public final Map<String, Dictation> dictations = new LinkedHashMap<String, Dictation>();

		Subscription(Account owner, String name)
		{
			this.owner = owner;
			this.name = name;
		}
	}

	/** A dictation as the server holds it; the blob names point into blob(name). */
	public static class Dictation
	{
		public final String id;
		public String soundName, soundHash, soundBlob, infoName, infoHash, infoBlob, attachmentName, attachmentBlob;
		public long attachmentSize;
		public volatile int state = STATE_TRANSCRIPTION_PENDING;

		Dictation(String id)
		{
			this.id = id;
		}
	}

	static class Transfer
	{
		Subscription sub;
		String dictationId, fileName, hash;
	}

	static class Fault extends Exception
	{
		private static final long serialVersionUID = 1L;
		final String type;

		Fault(String type, String reason)
		{
			super(reason);
			this.type = type;
		}
	}

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, Subscription> subscriptions = new LinkedHashMap<String, Subscription>();
	private final Map<String, Transfer> transfers = new LinkedHashMap<String, Transfer>();
	/** blob name -> {signature, permissions}. */
	private final Map<String, String[]> signatures = new LinkedHashMap<String, String[]>();
	private final Map<String, Map<String, byte[]>> blocks = new LinkedHashMap<String, Map<String, byte[]>>();
	private final Map<String, List<String>> countries = new LinkedHashMap<String, List<String>>();
	private String publicBaseUrl, storageAccount;

	public SpeechServer(int port, File dir)
	{
		super(port, dir);
	}

	// ---- test-side API

	public synchronized Subscription addAccount(String email, String password, String subscriptionName)
	{
		Account a = new Account(email);
		a.password = password;
		accounts.put(email.toLowerCase(), a);
		return addSubscription(email, subscriptionName);
	}

	public synchronized Subscription addSubscription(String email, String subscriptionName)
	{
		Account a = accounts.get(email.toLowerCase());
		Subscription s = new Subscription(a, subscriptionName);
		a.subscriptions.add(s);
		subscriptions.put(s.id, s);
		return s;
	}

	/** An account that can sign in only after the activation POST with this id has set its password. */
	public synchronized Subscription addPendingActivation(String activationId, String email, String subscriptionName)
	{
		Subscription s = addAccount(email, null, subscriptionName);
		s.owner.activated = false;
		s.owner.activationId = activationId;
		return s;
	}

	/** Last path segment of the e-mail link that SL_PVRActivation reads: Base64 "id,email,url,account id". */
	public synchronized String activationLinkCode(String activationId) throws Exception
	{
		for (Account a : accounts.values())
			if (activationId.equals(a.activationId))
				return Base64.getEncoder().encodeToString((activationId + "," + a.email + "," + getPublicBaseUrl()
						+ "/activate," + a.subscriptions.get(0).id).getBytes("UTF-8"));
		return null;
	}

	public synchronized void addCountry(String iso, String name, int id)
	{
		List<String> l = countries.get(iso);
		if (l == null)
			countries.put(iso, l = new ArrayList<String>());
		l.add("{\"countryName\":\"" + name + "\",\"countryId\":" + id + "}");
	}

	public synchronized Account account(String email)
	{
		return accounts.get(email.toLowerCase());
	}

	public synchronized Subscription subscription(String id)
	{
		return subscriptions.get(id.toUpperCase());
	}

	public synchronized Dictation dictation(String id)
	{
		for (Subscription s : subscriptions.values())
			if (s.dictations.containsKey(id.toUpperCase()))
				return s.dictations.get(id.toUpperCase());
		return null;
	}

	public synchronized void setDictationState(String id, int state)
	{
		dictation(id).state = state;
	}

	public synchronized void deleteDictation(String id)
	{
		for (Subscription s : subscriptions.values())
			s.dictations.remove(id.toUpperCase());
	}

	/** Attaches a document; it is stored encrypted with the subscription's SessionInfo, as the client expects. */
	public synchronized void attach(String dictationId, String fileName, byte[] plain) throws Exception
	{
		for (Subscription s : subscriptions.values()) {
			Dictation d = s.dictations.get(dictationId.toUpperCase());
			if (d == null)
				continue;
			d.attachmentName = fileName;
			d.attachmentSize = plain.length;
			d.attachmentBlob = guid();
			writeFile(blobFile(d.attachmentBlob), cipher(Cipher.ENCRYPT_MODE, s.sessionInfo).doFinal(plain));
			signatures.put(d.attachmentBlob, new String[]{token(), "r"});
			return;
		}
		throw new IllegalArgumentException("no dictation " + dictationId);
	}

	/** Committed bytes of a blob, or null. */
	public synchronized byte[] blob(String name) throws Exception
	{
		File f = blobFile(name);
		return f.exists() ? readFile(f) : null;
	}

	/** Base URL handed out (RegionalServiceBaseUrl, activation link); default getBaseUrl(). */
	public synchronized void setPublicBaseUrl(String url)
	{
		publicBaseUrl = url;
	}

	public synchronized String getPublicBaseUrl()
	{
		return publicBaseUrl != null ? publicBaseUrl : getBaseUrl();
	}

	/**
	 * StorageAccount handed out; the client builds &lt;scheme&gt;://&lt;it&gt;.blob.core.windows.net/&lt;blob&gt;.
	 * Default "127.0.0.1:&lt;port&gt;/devstore", which reaches this server on its own port; "devstore"
	 * needs a hosts entry for devstore.blob.core.windows.net and the server on port 80/443.
	 */
	public synchronized void setStorageAccount(String account)
	{
		storageAccount = account;
	}

	private String storageAccount()
	{
		return storageAccount != null ? storageAccount : "127.0.0.1:" + getPort() + "/devstore";
	}

	// ---- dispatch

	@Override
	protected void handle(HttpExchange ex) throws Exception
	{
		String path = ex.getRequestURI().getPath();
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		if (path.endsWith("/SELiveBroker.svc/SELiveBrokerServiceAddress") || path.endsWith("/WebDriveServer.svc/SELiveServiceAddress")) {
			if (tokenOk(ex))
				soap(ex, path.endsWith("Broker.svc/SELiveBrokerServiceAddress"));
		} else if (path.matches("/[^/]+\\.blob\\.core\\.windows\\.net/.+") || host.matches("[^/]+\\.blob\\.core\\.windows\\.net(:\\d+)?")) {
			if (tokenOk(ex))
				blob(ex, path.replaceFirst("^/[^/]+\\.blob\\.core\\.windows\\.net", "").substring(1));
		} else if (path.equals("/service/") || path.equals("/appservice/")) {
			trial(ex);
		} else if (path.equals("/activate") && "POST".equals(ex.getRequestMethod())) {
			activate(ex);
		} else {
			send(ex, 404, "text/plain", "not found: " + path);
		}
	}

	private void soap(HttpExchange ex, boolean broker) throws Exception
	{
		Document doc = parser(true).parse(new ByteArrayInputStream(readAll(ex.getRequestBody())));
		Element op = firstElement(child(doc.getDocumentElement(), "Body"));
		String action = op == null ? "" : op.getLocalName();
		String result;
		try {
			synchronized (this) {
				result = broker ? broker(op) : regional(doc, op, action);
			}
		} catch (Fault fault) {
			String detail = fault.type == null ? "" : "<s:Detail><" + fault.type + " xmlns=\"" + SVC + "\"/></s:Detail>";
			envelope(ex, 500, "http://www.w3.org/2005/08/addressing/soap/fault", "<s:Fault><s:Code><s:Value>"
					+ (fault.type == null ? "s:Sender" : "s:Receiver") + "</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en-US\">"
					+ esc(fault.getMessage()) + "</s:Text></s:Reason>" + detail + "</s:Fault>");
			return;
		}
		String ns = broker ? "http://tempuri.org/" : SVC;
		envelope(ex, 200, (broker ? "http://tempuri.org/ISELiveBroker/" : SVC + "/SELiveService/") + action + "Response",
				"<" + action + "Response xmlns=\"" + ns + "\"><" + action + "Result xmlns:b=\"" + DC
				+ "\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">" + result + "</" + action + "Result></" + action + "Response>");
	}

	private static void envelope(HttpExchange ex, int code, String action, String body) throws Exception
	{
		send(ex, code, "application/soap+xml; charset=utf-8", "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:a=\"http://www.w3.org/2005/08/addressing\"><s:Header><a:Action s:mustUnderstand=\"1\">" + action
				+ "</a:Action></s:Header><s:Body>" + body + "</s:Body></s:Envelope>");
	}

	// ---- broker

	private String broker(Element op) throws Exception
	{
		if (op == null || !op.getLocalName().equals("GetAssociatedSubscriptionList"))
			throw new Fault(null, "The broker does not support this action");
		Account a = accounts.get(String.valueOf(text(op, "email")).toLowerCase());
		if (a != null && !a.activated)
			throw new Fault("UserIsNotActivatedFault", "The user is not activated");
		if (a == null || !a.checkPassword(text(op, "password")))
			throw new Fault("UserDoesNotExistOrPasswordIsInvalidFault", "Unknown user or invalid password");
		StringBuilder sb = new StringBuilder("<b:AssociatedSubscriptions>");
		for (Subscription s : a.subscriptions)
			sb.append("<b:SubscriptionContext>").append(el("IsSuspended", s.suspended)).append(el("RegionId", "1"))
					.append(el("RegionalServiceBaseUrl", getPublicBaseUrl())).append(el("SessionInfo", s.sessionInfo))
					.append(el("SubscriptionId", s.id)).append(el("SubscriptionName", s.name)).append("</b:SubscriptionContext>");
		return sb.append("</b:AssociatedSubscriptions>").toString();
	}

	// ---- regional service

	private String regional(Document doc, Element op, String action) throws Exception
	{
		Subscription sub = authenticate(doc);
		if (action.equals("GetUserSettings")) {
			if (!sub.owner.email.equalsIgnoreCase(text(op, "userEmail")))
				throw new Fault("UserNotFoundFault", "No such user in this subscription");
			return "<b:FolderConfiguration><b:Folders>" + folder(sub.inboxFolderId, 1, "Inbox")
					+ folder(sub.finishedFolderId, 2, "Finished") + "</b:Folders></b:FolderConfiguration>";
		}
		if (action.equals("GetTranscriptionServiceAccountSettings"))
			return el("IsMultiSpeakerTranscriptionEnabled", sub.multiSpeaker) + el("IsTranscriptionServiceEnabled", sub.transcription);
		if (action.equals("GetNdevSrSettings"))
			return el("IsNdevSrEnabled", sub.speechRecognition) + el("PreferredNdevLanguageCodes", list(sub.preferredLanguages))
					+ el("SupportedNdevLanguageCodes", list(sub.supportedLanguages));
		if (action.equals("GetDictationsInfo")) {
			StringBuilder sb = new StringBuilder("<b:DictationInfos>");
			NodeList ids = op.getElementsByTagNameNS("*", "guid");
			for (int i = 0; i < ids.getLength(); i++) {
				String id = ids.item(i).getTextContent().trim();
				Dictation d = sub.dictations.get(id.toUpperCase());
				sb.append("<b:DictationInfo>").append(el("HasAttachment", d != null && d.attachmentBlob != null)).append(el("ID", id))
						.append(el("State", d == null ? STATE_NOT_FOUND : d.state)).append("</b:DictationInfo>");
			}
			return sb.append("</b:DictationInfos>").toString();
		}
		if (action.equals("GetAttachmentInfo")) {
			Dictation d = sub.dictations.get(String.valueOf(text(op, "dictationId")).toUpperCase());
			if (d == null || d.attachmentBlob == null)
				throw new Fault("DictationFileNotFoundFault", "The dictation has no attachment");
			return el("FileName", d.attachmentName) + el("FileSize", d.attachmentSize) + "<b:FileTransferToken>"
					+ el("AccessSignature", sas(d.attachmentBlob)) + el("BlobReference", d.attachmentBlob)
					+ el("StorageAccount", storageAccount()) + el("TransferId", d.attachmentBlob) + "</b:FileTransferToken>";
		}
		if (action.equals("BeginUploadDictation"))
			return beginUpload(sub, op);
		if (action.equals("GetBlobReferenceForUpload")) {
			folder(sub, text(op, "folderId"));
			String id = text(op, "transferId");
			Transfer t = id == null ? null : transfers.get(id);
			if (t == null || t.sub != sub)
				throw new Fault("UnexpectedFault", "Unknown transfer " + id);
			if (!signatures.containsKey(id))
				signatures.put(id, new String[]{token(), "w"});
			return el("AccessSignature", sas(id)) + el("BlobReference", id) + el("StorageAccount", storageAccount()) + el("TransferId", id);
		}
		if (action.equals("EndUploadDictation"))
			return endUpload(sub, op);
		throw new Fault(null, "The regional service does not support " + action);
	}

	private Subscription authenticate(Document doc) throws Exception
	{
		String[] t;
		try {
			t = new String(Base64.getMimeDecoder().decode(text(doc.getDocumentElement(), "TokenHeader").trim()), "UTF-8").split(";", -1);
		} catch (RuntimeException e) {
			throw new Fault("AuthenticationHeaderCorruptFault", "Missing or unreadable TokenHeader");
		}
		if (t.length < 6)
			throw new Fault("AuthenticationHeaderCorruptFault", "TokenHeader has " + t.length + " fields");
		Subscription sub = subscriptions.get(t[0].toUpperCase());
		if (sub == null)
			throw new Fault("SubscriptionNotFoundFault", "No subscription " + t[0]);
		if (!sub.owner.email.equalsIgnoreCase(t[1]) || !sub.owner.checkPassword(t[2]))
			throw new Fault("AuthenticationFault", "Credentials do not match the subscription");
		if (sub.suspended)
			throw new Fault("SubscriptionSuspendedFault", "The subscription is suspended");
		return sub;
	}

	private String beginUpload(Subscription sub, Element op) throws Exception
	{
		folder(sub, text(op, "sourceFolderId"));
		String id = String.valueOf(text(op, "dictationId")).toUpperCase();
		Dictation old = sub.dictations.get(id);
		NodeList files = op.getElementsByTagNameNS("*", "WebDriveFileClientStatusForUpload");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < files.getLength(); i++) {
			Element e = (Element) files.item(i);
			String name = text(child(e, "CurrentFile"), "Name"), hash = String.valueOf(text(child(e, "CurrentFile"), "Hash")).trim();
			Element original = child(e, "OriginalFile");
			boolean update = original != null && text(original, "Name") != null;
			boolean info = name.endsWith(".xml");
			if (update && old == null)
				throw new Fault("DictationDeletedOnServerFault", "The dictation was deleted on the server");
			if (old != null && (!update || !text(original, "Hash").trim().equals(info ? old.infoHash : old.soundHash)))
				throw new Fault("DictationChangedOnServerFault", "The dictation was changed on the server");
			for (Dictation other : sub.dictations.values())
				if (!info && !other.id.equals(id) && name.equalsIgnoreCase(other.soundName))
					throw new Fault("DictationFileAlreadyExistsFault", "A dictation named " + name + " exists");
			if (old != null && hash.equals(info ? old.infoHash : old.soundHash))
				continue;
			Transfer t = new Transfer();
			t.sub = sub;
			t.dictationId = id;
			t.fileName = name;
			t.hash = hash;
			String transferId = guid();
			transfers.put(transferId, t);
			sb.append("<b:BeginUploadResult>").append(el("Name", name)).append("<b:UploadToken><TransferId xmlns=\"").append(DC)
					.append("\">").append(transferId).append("</TransferId></b:UploadToken></b:BeginUploadResult>");
		}
		return sb.toString();
	}

	private String endUpload(Subscription sub, Element op) throws Exception
	{
		folder(sub, text(op, "sourceFolderId"));
		folder(sub, text(op, "targetFolderId"));
		String id = String.valueOf(text(op, "dictationId")).toUpperCase();
		Dictation old = sub.dictations.get(id);
		Dictation d = new Dictation(id);
		if (old != null) {
			d.soundName = old.soundName; d.soundHash = old.soundHash; d.soundBlob = old.soundBlob;
			d.infoName = old.infoName; d.infoHash = old.infoHash; d.infoBlob = old.infoBlob;
			d.attachmentName = old.attachmentName; d.attachmentBlob = old.attachmentBlob; d.attachmentSize = old.attachmentSize;
			d.state = old.state;
		}
		NodeList files = op.getElementsByTagNameNS("*", "WebDriveFileClientStatusForUploadWithToken");
		List<String> done = new ArrayList<String>();
		for (int i = 0; i < files.getLength(); i++) {
			Element e = (Element) files.item(i);
			String name = text(child(e, "CurrentFile"), "Name"), hash = String.valueOf(text(child(e, "CurrentFile"), "Hash")).trim();
			String transferId = text(e, "TransferId");
			boolean info = name.endsWith(".xml");
			if (transferId == null) {
				if (old == null || !hash.equals(info ? old.infoHash : old.soundHash))
					throw new Fault("UnexpectedFault", name + " was not uploaded");
			} else {
				Transfer t = transfers.get(transferId);
				if (t == null || t.sub != sub || !t.dictationId.equals(id) || !t.fileName.equals(name) || !t.hash.equals(hash))
					throw new Fault("UnexpectedFault", "Transfer " + transferId + " does not belong to " + name);
				byte[] data = blob(transferId);
				if (data == null)
					throw new Fault("UnexpectedFault", "Blob " + transferId + " was not committed");
				byte[] plain;
				try {
					plain = data.length == 0 ? data : cipher(Cipher.DECRYPT_MODE, sub.sessionInfo).doFinal(data);
				} catch (Exception x) {
					throw new Fault("UnexpectedFault", name + " is not encrypted with the session key");
				}
				String size = text(e, "SizeInBytes");
				String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(plain));
				if (!String.valueOf(plain.length).equals(size) || !sha.equals(hash))
					throw new Fault("UnexpectedFault", name + ": " + plain.length + " bytes, SHA-256 " + sha + " differ from the announced ones");
				if (info) {
					Matcher m = Pattern.compile("<PropertyIdentifier>Status</PropertyIdentifier>\\s*<PropertyValue>(\\d+)<")
							.matcher(new String(plain, "UTF-8"));
					d.state = m.find() ? Integer.parseInt(m.group(1)) : STATE_TRANSCRIPTION_PENDING;
					d.infoBlob = transferId;
				} else {
					d.soundBlob = transferId;
				}
				done.add(transferId);
			}
			if (info) {
				d.infoName = name;
				d.infoHash = hash;
			} else {
				d.soundName = name;
				d.soundHash = hash;
			}
		}
		for (String t : done) {
			transfers.remove(t);
			signatures.remove(t);
		}
		sub.dictations.put(id, d);
		return "";
	}

	private static void folder(Subscription sub, String folderId) throws Fault
	{
		if (!sub.finishedFolderId.equalsIgnoreCase(folderId) && !sub.inboxFolderId.equalsIgnoreCase(folderId))
			throw new Fault("FolderNotFoundFault", "No folder " + folderId);
	}

	private static String folder(String id, int type, String name)
	{
		return "<b:WebDriveFolder>" + el("FolderId", id) + el("FolderType", type) + el("Name", name) + "</b:WebDriveFolder>";
	}

	private static String list(List<String> l)
	{
		StringBuilder sb = new StringBuilder("[");
		for (String s : l)
			sb.append(sb.length() > 1 ? "; " : "").append(s);
		return sb.append("]").toString();
	}

	// ---- blob storage

	private String sas(String blob)
	{
		String[] s = signatures.get(blob);
		return "?sv=2013-08-15&sr=b&sp=" + s[1] + "&sig=" + s[0];
	}

	private File blobFile(String name)
	{
		return new File(new File(dir, "blobs"), name);
	}

	private synchronized void blob(HttpExchange ex, String name) throws Exception
	{
		Map<String, String> q = params(ex.getRequestURI().getRawQuery());
		String[] sas = signatures.get(name);
		boolean put = "PUT".equals(ex.getRequestMethod());
		// The version header is always 2013-08-15, whatever x-ms-version the request sent, while
		// Azure Blob Storage reports the version it actually used for the request.
		ex.getResponseHeaders().set("x-ms-version", "2013-08-15");
		// A shared-access signature passes here when its sig value equals the random token stored
		// for the blob and its permission letters include w for PUT or r otherwise; unlike Azure,
		// which recomputes an HMAC over the signed fields and enforces start and expiry times, sv,
		// se and the other query values are ignored.
		if (sas == null || !sas[0].equals(q.get("sig")) || !sas[1].contains(put ? "w" : "r")) {
			blobError(ex, 403, "AuthenticationFailed", "The signature does not allow this request");
			return;
		}
		if (put) {
			byte[] body = readAll(ex.getRequestBody());
			Map<String, byte[]> mine = blocks.get(name);
			if (mine == null)
				blocks.put(name, mine = new LinkedHashMap<String, byte[]>());
			// Any blockid string is accepted and its block stored under it; Azure requires block
			// IDs to be Base64 and all of one length within a blob.
			if ("block".equals(q.get("comp")) && q.get("blockid") != null) {
				mine.put(q.get("blockid"), body);
			} else if ("blocklist".equals(q.get("comp"))) {
				java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
				// Only Latest and Uncommitted entries are read, so a Committed entry, which
				// Azure's Put Block List also takes, is skipped; and because a commit drops all of
				// a blob's blocks, a Latest entry naming a block from an earlier commit gets 400
				// here, where Azure would reuse the committed block.
				Matcher m = Pattern.compile("<(Latest|Uncommitted)>([^<]*)</").matcher(new String(body, "UTF-8"));
				while (m.find()) {
					byte[] b = mine.get(m.group(2));
					if (b == null) {
						blobError(ex, 400, "InvalidBlockList", "Block " + m.group(2) + " was not uploaded");
						return;
					}
					all.write(b);
				}
				writeFile(blobFile(name), all.toByteArray());
				blocks.remove(name);
			} else {
				blobError(ex, 400, "InvalidQueryParameterValue", "comp must be block (with blockid) or blocklist");
				return;
			}
			send(ex, 201, null, (byte[]) null);
			return;
		}
		byte[] data = blob(name);
		if (data == null) {
			blobError(ex, 404, "BlobNotFound", "The specified blob does not exist");
			return;
		}
		String range = ex.getRequestHeaders().getFirst("x-ms-range");
		if (range == null)
			range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
		// Azure's answer to HEAD (Get Blob Properties) also carries ETag, Last-Modified,
		// x-ms-blob-type and other properties; this one has only Content-Length and the version
		// header.
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
			send(ex, 200, "application/octet-stream", (byte[]) null);
		} else if (m != null && m.matches()) {
			int from = Integer.parseInt(m.group(1));
			int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
			send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, to + 1));
		} else {
			send(ex, 200, "application/octet-stream", data);
		}
	}

	/** Storage error: the client skips three bytes (the UTF-8 byte-order mark) and reads Error/Message. */
	private static void blobError(HttpExchange ex, int code, String error, String message) throws Exception
	{
		byte[] xml = ("\uFEFF<?xml version=\"1.0\" encoding=\"utf-8\"?><Error><Code>" + error + "</Code><Message>"
				+ esc(message) + "</Message></Error>").getBytes("UTF-8");
		send(ex, code, "application/xml", xml);
	}

	// ---- trial sign-up and activation

	private synchronized void trial(HttpExchange ex) throws Exception
	{
		if (ex.getRequestHeaders().getFirst("Authorization") == null) {
			send(ex, 401, "text/plain", "Authorization missing");
			return;
		}
		if ("GET".equals(ex.getRequestMethod())) {
			// one line; the client reads it as {"countries":[<this object>]}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, List<String>> c : countries.entrySet()) {
				StringBuilder entries = new StringBuilder();
				for (String e : c.getValue())
					entries.append(entries.length() > 0 ? "," : "").append(e);
				sb.append(sb.length() > 0 ? "," : "").append('"').append(c.getKey()).append("\":[").append(entries).append(']');
			}
			send(ex, 200, "application/json", "{\"countries\":{" + sb + "}}");
			return;
		}
		String json = new String(readAll(ex.getRequestBody()), "UTF-8");
		String email = jsonString(json, "username"), hash = jsonString(json, "password");
		if (email == null || hash == null || !hash.matches("sha1:\\d+:[^:]+:[^:]+")) {
			send(ex, 400, "text/plain", "username and password hash required");
			return;
		}
		if (accounts.containsKey(email.toLowerCase())) {
			send(ex, 300, "text/plain", "An account with this e-mail address exists");
			return;
		}
		Subscription s = addAccount(email, null, "Trial " + email);
		s.owner.passwordHash = hash;
		s.owner.marketing = "1".equals(jsonString(json, "marketing"));
		send(ex, 200, "application/json", "{\"subscriptionId\":\"" + s.id + "\"}");
	}

	private synchronized void activate(HttpExchange ex) throws Exception
	{
		Map<String, String> form = params(new String(readAll(ex.getRequestBody()), "UTF-8"));
		Account a = null;
		for (Account x : accounts.values())
			if (x.activationId != null && x.activationId.equals(form.get("ActivationID")))
				a = x;
		String hash = form.get("PasswordHash");
		if (a == null || hash == null || !hash.matches("sha1:\\d+:[^:]+:[^:]+")) {
			send(ex, 400, "text/plain", "unknown activation or no password hash");
			return;
		}
		if (a.activationUsed) {
			send(ex, 410, "text/plain", "activation already used");
			return;
		}
		a.passwordHash = hash;
		a.hashFirst = true;
		a.activated = a.activationUsed = true;
		a.marketing = "true".equals(form.get("MarketingInfo"));
		send(ex, 200, "text/plain", "activated");
	}

	private static String jsonString(String json, String key)
	{
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		return m.find() ? m.group(1).replace("\\/", "/").replace("\\\"", "\"").replace("\\n", "\n").replace("\\\\", "\\") : null;
	}

	// ---- helpers

	static Cipher cipher(int mode, String sessionInfo) throws Exception
	{
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(sessionInfo.substring(0, 32).getBytes("cp1252"), "AES"),
				new IvParameterSpec(sessionInfo.substring(0, 16).getBytes("cp1252")));
		return c;
	}

	static String guid()
	{
		return UUID.randomUUID().toString().toUpperCase();
	}

	private static String token()
	{
		byte[] b = new byte[16];
		new SecureRandom().nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private static Element child(Element e, String local)
	{
		NodeList l = e == null ? null : e.getElementsByTagNameNS("*", local);
		return l == null || l.getLength() == 0 ? null : (Element) l.item(0);
	}

	private static Element firstElement(Element e)
	{
		for (org.w3c.dom.Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}

	private static String text(Element e, String local)
	{
		Element c = child(e, local);
		return c == null ? null : c.getTextContent();
	}

	private static String el(String name, Object value)
	{
		return "<b:" + name + ">" + esc(String.valueOf(value)) + "</b:" + name + ">";
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception
	{
		SpeechServer s = new SpeechServer(Integer.parseInt(args[0]), new File(args[1]));
		for (String a : startFromArgs(s, args, HOSTS)) {
			String[] p = a.split(":");
			if (a.startsWith("country="))
				s.addCountry(p[0].substring(8), p[1], Integer.parseInt(p[2]));
			else
				s.addAccount(p[0], p[1], p.length > 2 ? p[2] : p[0]);
		}
	}
}
