package com.lansalix.beans;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import com.lansalix.data.Settings;
import com.lansalix.data.TitleFilter;
import com.lansalix.media.FileHelper;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One recording with its properties. The audio file lies in the dictation directory and is named
 * after the title: title + ".wav" for audio format 0 (PCM) or title + ".ds2" for format 1 (DSS
 * Pro). Beside it lie the meta file (audio file name + ".xml") and up to MAX_FOTOS photos (audio
 * file name + "-n.jpeg"). Two dictations are equal when they carry the same database id.
 */
public class Dictation implements Serializable {

	private static final long serialVersionUID = 2381409516305764381L;

	private static final String TAG = "Dictation";

	public static final int NUMBER_OF_ATTRIBUTES = 5;
	public static final int NUMBER_OF_LISTCOLUMNS = 10;
	public static final int MAX_FOTOS = 10;
	public static final int MAX_INDEX_MARKERS = 32;
	private static final int MAX_TITLE_LENGTH = 50;

	/** Size of the DS2 file header; the fields below are only patched in files longer than it. */
	private static final int DS2_HEADER_SIZE = 1536;
	/** Two bytes: 0xF7 0xFF marks an end-of-letter file, 0xFB 0xFF an open one. */
	private static final int DS2_EOL_OFFSET = 36;
	/** One byte: 0x08 for a priority dictation, 0 otherwise. */
	private static final int DS2_PRIORITY_OFFSET = 69;
	/** 30 bytes, zero padded. */
	private static final int DS2_BARCODE_OFFSET = 546;
	private static final int DS2_BARCODE_LENGTH = 30;

	private static final String DEFAULT_TITLE_FORMAT = "yyyyMMdd_HHmmss";
	/** Extra of a remote call that names the folder transferFiles copies the files to. */
	private static final String EXTRA_TRANSFER_PATH = "transferpath";

	/**
	 * Not filled by the recorder itself; PhilipsTabHost reads it when a dictation is started by
	 * an intent.
	 */
	public static SpeechDrive speechDriveSettings;

	/**
	 * The state of a dictation on its way out. The database stores name(), so the constants must
	 * keep their names.
	 */
	public enum Status {
		DRAFT, SEND_isSENDING, SENT_QUEUE, SEND_Error, SENT_SD, SENT_DH, SENT_MS, SENT_NWS, SENT_EMAIL;

		public boolean isDraft() {
			return this == DRAFT;
		}

		public boolean isSentqueue() {
			return this == SENT_QUEUE;
		}

		public boolean isInSending() {
			return this == SEND_isSENDING;
		}

		/** True once the dictation reached any destination. */
		public boolean isSent() {
			return this == SENT_SD || this == SENT_DH || this == SENT_MS || this == SENT_NWS || this == SENT_EMAIL;
		}
	}

	/**
	 * The state the speech drive reports for an uploaded dictation, by the numeric state codes of
	 * ReginalServiceCaller. 11 and 13 are the states the upload sets when the transcription or the
	 * recognition service is asked for, 12 and 14 the following in-progress states.
	 */
	public enum DownloadedStatus {
		UNKNOWN(-1),
		DICTATION_INPROGRESS(0),
		DICTATION_SUSPENDED(1),
		TRANSCRIPTION_PENDING(2),
		TRANSCRIPTION_INPROGRESS(3),
		TRANSCRIPTION_SUSPENDED(4),
		TRANSCRIPTION_FINISHED(5),
		CORRECTION_PENDING(6),
		CORRECTION_INPROGRESS(7),
		CORRECTION_SUSPENDED(8),
		WAITING_FOR_ADAPTATION(9),
		ADAPTATION_IN_PROGRESS(10),
		TRANSCRIPTIONSERVICE_PENDING(11),
		TRANSCRIPTIONSERVICE_INPROGRESS(12),
		RECOGNITIONSERVICE_PENDING(13),
		RECOGNITIONSERVICE_INPROGRESS(14),
		DICTATION_NOTFOUND(15);

		private final int code;

		private DownloadedStatus(int code) {
			this.code = code;
		}

		/** A code with no constant gives UNKNOWN. */
		public static DownloadedStatus fromCode(int code) {
			for (DownloadedStatus s : values()) {
				if (s.code == code)
					return s;
			}
			return UNKNOWN;
		}

		public boolean isPending() {
			return this == TRANSCRIPTION_PENDING;
		}

		public boolean isInProgress() {
			return this == TRANSCRIPTION_INPROGRESS || this == TRANSCRIPTION_SUSPENDED || this == CORRECTION_PENDING
					|| this == CORRECTION_INPROGRESS || this == CORRECTION_SUSPENDED;
		}

		public boolean isFinished() {
			return this == TRANSCRIPTION_FINISHED || this == WAITING_FOR_ADAPTATION || this == ADAPTATION_IN_PROGRESS;
		}

		public boolean isQueuedForTranscriptionService() {
			return this == TRANSCRIPTIONSERVICE_PENDING || this == RECOGNITIONSERVICE_PENDING;
		}

		public boolean isTranscriptionServiceInProgress() {
			return this == TRANSCRIPTIONSERVICE_INPROGRESS || this == RECOGNITIONSERVICE_INPROGRESS;
		}

		public boolean isSpeechExecStateNotFound() {
			return this == DICTATION_NOTFOUND;
		}
	}

	// persisted fields, see SQLLiteDictationDAO
	private Integer id = null;
	private String title;
	private Status status = Status.DRAFT;
	private boolean priority = false;
	private long timestamp = 0;
	private long senttimestamp = 0;
	private long sendTranscribtiontimestamp = 0;
	private long creationTimeStamp = 0;
	private int dictTime = 0;
	private Worktype worktype;
	private Autor autor;
	private Category category;
	private Delivery delivery;
	private final GlobalSettings.Samplerate samplerate;
	private String comment = "";
	private int dictationAudioFormat;
	private boolean fileEOL = false;
	private boolean sentEOL = false;
	private boolean useEncryption = false;
	private String encryptionKey = null;
	private byte[] encryptionSalt = null;
	private boolean alreadySent = false;
	private boolean carmode = false;
	private boolean widgetmode = false;
	private boolean normalmode = false;
	private int[] indexMarker = new int[MAX_INDEX_MARKERS];
	private int[] waveform = null;
	private String[] attributevals = emptyStrings(NUMBER_OF_ATTRIBUTES);
	private String[] listcolumnUsagevals = emptyStrings(NUMBER_OF_LISTCOLUMNS);
	private String[] listcolumnContentvals = emptyStrings(NUMBER_OF_LISTCOLUMNS);

	public String bcString = "";
	public String speechDriveId = null;
	public String speechDriveLastName = null;
	public String speechDriveSoundLastHash = null;
	public String speechDriveInfoLastHash = null;
	public String speechDriveLastAccount = null;

	// not persisted
	private final String directoryPath;
	private File file = null;
	private String sha1Hash = "";
	private boolean attachmentState = false;
	private boolean breakTransfer = false;
	private DownloadedStatus speechDriveDownloadedStatus = null;
	/** Set when the dictation was started by another app with parameters (setParametersFromBundle). */
	public boolean calledRemotely = false;
	private String transferPath = null;

	/**
	 * A new DS2 dictation made while encryption is switched on with a valid key is encrypted with
	 * that key and a fresh 16-byte salt.
	 */
	public Dictation(Worktype worktype, Autor autor, GlobalSettings.Samplerate samplerate, String directoryPath, String title,
			Delivery delivery, int audioFormat, Category category) {
		this.worktype = worktype;
		this.autor = autor;
		this.samplerate = samplerate;
		this.directoryPath = directoryPath;
		this.title = title;
		this.delivery = delivery;
		this.dictationAudioFormat = audioFormat;
		this.category = category;

		if (audioFormat == 1 && GlobalSettings.getUseEncryption() && GlobalSettings.getEncryptionValidString()) {
			this.useEncryption = true;
			this.encryptionKey = GlobalSettings.getEncryptionKey();
			this.encryptionSalt = new byte[16];
			new SecureRandom().nextBytes(this.encryptionSalt);
		}
	}

	private static String[] emptyStrings(int count) {
		String[] values = new String[count];
		Arrays.fill(values, "");
		return values;
	}

	/**
	 * The current date and time in the time zone stored for file names, e.g. "20240131_142501".
	 * When a dictation file of that name already exists, "_2", "_3", ... is appended.
	 */
	public static String createDefaultTitle(Context context) {
		GlobalSettings globalSettings = Settings.getSettings(context).getGlobalSettingsDAO().getGlobalSettings();
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_TITLE_FORMAT, Locale.US);
		String timeZone = globalSettings.getFileNameTimeZone();
		if (timeZone != null && timeZone.length() > 0) {
			format.setTimeZone(TimeZone.getTimeZone(timeZone));
		}
		String base = format.format(System.currentTimeMillis());

		File directory = FileHelper.getDictationDirectory(context);
		String title = base;
		for (int n = 2; new File(directory, title + ".wav").exists() || new File(directory, title + ".ds2").exists(); n++) {
			title = base + "_" + n;
		}
		return title;
	}

	/**
	 * A title must be 1 to 50 characters long, all of them allowed by TitleFilter, since it names
	 * the files.
	 */
	public static boolean isValidTitle(String title) {
		if (title == null || title.length() == 0 || title.length() > MAX_TITLE_LENGTH) {
			return false;
		}
		for (int i = 0; i < title.length(); i++) {
			if (!TitleFilter.isValidCharacter(title.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public Integer getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A new title renames the audio file, its meta file and its photos. The meta file is written
	 * again under the new name by the next savexmlfile.
	 */
	public void setTitle(String title) {
		if (title.equals(this.title)) {
			return;
		}
		if (file != null) {
			this.title = title;
			return;
		}
		File oldFile = getFile();
		File[] oldFotos = getFotofiles();
		File oldXml = getXmlFile();
		this.title = title;
		if (oldFile.exists()) {
			oldFile.renameTo(getFile());
		}
		if (oldXml.exists()) {
			oldXml.delete();
		}
		File[] newFotos = getFotofiles();
		for (int i = 0; i < oldFotos.length; i++) {
			if (oldFotos[i].exists()) {
				oldFotos[i].renameTo(newFotos[i]);
			}
		}
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public boolean isPriority() {
		return priority;
	}

	public void setPriority(boolean priority) {
		this.priority = priority;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getSenttimestamp() {
		return senttimestamp;
	}

	public void setSenttimestamp(long senttimestamp) {
		this.senttimestamp = senttimestamp;
	}

	public long getsendTranscribtiontimestamp() {
		return sendTranscribtiontimestamp;
	}

	public void setsendTranscribtiontimestamp(long sendTranscribtiontimestamp) {
		this.sendTranscribtiontimestamp = sendTranscribtiontimestamp;
	}

	public long getCreationTimeStamp() {
		return creationTimeStamp;
	}

	public void setCreationTimeStamp(long creationTimeStamp) {
		this.creationTimeStamp = creationTimeStamp;
	}

	/** Length in milliseconds. */
	public int getDictTime() {
		return dictTime;
	}

	public void setDictTime(int dictTime) {
		this.dictTime = dictTime;
	}

	public Worktype getWorktype() {
		return worktype;
	}

	public void setWorktype(Worktype worktype) {
		this.worktype = worktype;
	}

	public Autor getAutor() {
		return autor;
	}

	public void setAutor(Autor autor) {
		this.autor = autor;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public void setDelivery(Delivery delivery) {
		this.delivery = delivery;
	}

	public GlobalSettings.Samplerate getSamplerate() {
		return samplerate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/** 0: PCM (.wav), 1: DSS Pro (.ds2). */
	public int getDictationAudioFormat() {
		return dictationAudioFormat;
	}

	public void setDictationAudioFormat(int dictationAudioFormat) {
		this.dictationAudioFormat = dictationAudioFormat;
	}

	public boolean getfileEOL() {
		return fileEOL;
	}

	public void setfileEOL(boolean fileEOL) {
		this.fileEOL = fileEOL;
	}

	public boolean getSentEOL() {
		return sentEOL;
	}

	public void setSentEOL(boolean sentEOL) {
		this.sentEOL = sentEOL;
	}

	public boolean getUseEncryption() {
		return useEncryption;
	}

	public void setUseEncryption(boolean useEncryption) {
		this.useEncryption = useEncryption;
	}

	public String getEncryptionKey() {
		return encryptionKey;
	}

	public void setEncryptionKey(String encryptionKey) {
		this.encryptionKey = encryptionKey;
	}

	public byte[] getEncryptionSalt() {
		return encryptionSalt;
	}

	public void setEncryptionsalt(byte[] encryptionSalt) {
		this.encryptionSalt = encryptionSalt;
	}

	public Boolean getAlreadySentStatus() {
		return alreadySent;
	}

	public void setAlreadySentStatus(boolean alreadySent) {
		this.alreadySent = alreadySent;
	}

	public Boolean getcarmodeStatus() {
		return carmode;
	}

	public void setcarmodeStatus(boolean carmode) {
		this.carmode = carmode;
	}

	public Boolean getwidgetmodeStatus() {
		return widgetmode;
	}

	public void setwidgetmodeStatus(boolean widgetmode) {
		this.widgetmode = widgetmode;
	}

	public Boolean getnormalmodeStatus() {
		return normalmode;
	}

	public void setnormalmodeStatus(boolean normalmode) {
		this.normalmode = normalmode;
	}

	/** Always MAX_INDEX_MARKERS positions in ms; unused entries are 0. */
	public int[] getIndexMarker() {
		return indexMarker;
	}

	/** null stands for "no markers". */
	public void setIndexMarker(int[] indexMarker) {
		this.indexMarker = (indexMarker != null) ? indexMarker : new int[MAX_INDEX_MARKERS];
	}

	/** null until the waveform was computed or loaded. */
	public int[] getWaveform() {
		return waveform;
	}

	public void setWaveform(int[] waveform) {
		this.waveform = waveform;
	}

	public String getAttribute(int index) {
		return attributevals[index];
	}

	public void setAttribute(int index, String value) {
		attributevals[index] = value;
	}

	public String[] getAttributevals() {
		return attributevals;
	}

	public void setAttributevals(String[] attributevals) {
		this.attributevals = attributevals.clone();
	}

	public String getListColumnUsage(int index) {
		return listcolumnUsagevals[index];
	}

	public void setListColumnUsage(int index, String value) {
		listcolumnUsagevals[index] = value;
	}

	public String[] getlistcolumnUsagevals() {
		return listcolumnUsagevals;
	}

	public String getListColumnContent(int index) {
		return listcolumnContentvals[index];
	}

	public void setListColumnContent(int index, String value) {
		listcolumnContentvals[index] = value;
	}

	public String[] getlistcolumnContentvals() {
		return listcolumnContentvals;
	}

	public String getSha1Hash() {
		return sha1Hash;
	}

	public void setSha1Hash(String sha1Hash) {
		this.sha1Hash = sha1Hash;
	}

	/** Whether the speech drive holds a document for this dictation (reported by the server). */
	public boolean hasAttachment() {
		return attachmentState;
	}

	public void setAttachmentState(boolean attachmentState) {
		this.attachmentState = attachmentState;
	}

	public void setBreakTransferStatus(boolean breakTransfer) {
		this.breakTransfer = breakTransfer;
	}

	/** null when the speech drive reported nothing for this dictation. */
	public DownloadedStatus getSpeechDriveDownloadedStatus() {
		return speechDriveDownloadedStatus;
	}

	public void setSpeechDriveDownloadedStatus(Integer state) {
		this.speechDriveDownloadedStatus = (state == null) ? null : DownloadedStatus.fromCode(state.intValue());
	}

	/**
	 * The audio file: the one given to setFile, otherwise title + ".wav" or ".ds2" in the
	 * dictation directory.
	 */
	public File getFile() {
		if (file != null) {
			return file;
		}
		return new File(directoryPath, title + (dictationAudioFormat == 0 ? ".wav" : ".ds2"));
	}

	public void setFile(File file) {
		this.file = file;
	}

	/** The meta file beside the audio file: audio file name + ".xml". */
	private File getXmlFile() {
		File audio = getFile();
		return new File(audio.getParentFile(), audio.getName() + ".xml");
	}

	/**
	 * The MAX_FOTOS photo slots, audio file name + "-0.jpeg" ... "-9.jpeg"; a slot is free while
	 * its file does not exist.
	 */
	public File[] getFotofiles() {
		File audio = getFile();
		File[] fotos = new File[MAX_FOTOS];
		for (int i = 0; i < MAX_FOTOS; i++) {
			fotos[i] = new File(audio.getParentFile(), audio.getName() + "-" + i + ".jpeg");
		}
		return fotos;
	}

	public boolean hasFotos() {
		for (File foto : getFotofiles()) {
			if (foto.exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the meta file of the dictation beside its audio file. Nothing is written while the
	 * audio file does not exist.
	 */
	public void savexmlfile() throws IOException {
		if (!getFile().exists()) {
			return;
		}
		OutputStream out = new FileOutputStream(getXmlFile());
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SpeechExecDictation");
			SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			writeTag(serializer, "creationdate", date.format(timestamp));
			writeTag(serializer, "filenumber", title);
			writeTag(serializer, "author", autor == null ? "" : autor.getName());
			writeTag(serializer, "worktype", worktype == null ? "" : worktype.getName());
			writeTag(serializer, "category", category == null ? "" : category.getName());
			writeTag(serializer, "delivery", delivery == null ? "" : delivery.getName());
			writeTag(serializer, "comment", comment);
			for (int i = 0; i < NUMBER_OF_ATTRIBUTES; i++) {
				writeTag(serializer, "custom" + (i + 1), attributevals[i]);
			}
			writeTag(serializer, "priority", priority ? "true" : "false");
			writeTag(serializer, "EOL", fileEOL ? "true" : "false");
			writeTag(serializer, "length", String.valueOf(dictTime));
			writeTag(serializer, "audioformat", dictationAudioFormat == 0 ? "WAV" : "DS2");
			writeTag(serializer, "encrypted", useEncryption ? "true" : "false");
			writeTag(serializer, "attachmentfilename", getFile().getName());
			for (int i = 0; i < NUMBER_OF_LISTCOLUMNS; i++) {
				writeTag(serializer, "ListColumn" + (i + 1) + "Content", listcolumnContentvals[i]);
			}
			for (int i = 0; i < NUMBER_OF_LISTCOLUMNS; i++) {
				writeTag(serializer, "ListColumn" + (i + 1) + "Usage", listcolumnUsagevals[i]);
			}
			writeTag(serializer, "barcode", bcString);
			serializer.endTag("", "SpeechExecDictation");
			serializer.endDocument();
		} finally {
			out.close();
		}
	}

	private static void writeTag(XmlSerializer serializer, String tag, String text) throws IOException {
		serializer.startTag("", tag);
		serializer.text(text == null ? "" : text);
		serializer.endTag("", tag);
	}

	public void deletexmlfile() {
		File xml = getXmlFile();
		if (xml.exists()) {
			xml.delete();
		}
	}

	/** Writes the priority flag into the DS2 file header. */
	public void saveds2PRI() {
		patchDs2Header(DS2_PRIORITY_OFFSET, new byte[]{(byte) (priority ? 0x08 : 0x00)});
	}

	/** Writes the end-of-letter flag into the DS2 file header. */
	public void saveds2EOL() {
		patchDs2Header(DS2_EOL_OFFSET, new byte[]{(byte) (fileEOL ? 0xF7 : 0xFB), (byte) 0xFF});
	}

	/** Writes the barcode (low byte of each character, at most 30) into the DS2 file header. */
	public void saveds2Barcode() {
		byte[] field = new byte[DS2_BARCODE_LENGTH];
		String barcode = (bcString == null) ? "" : bcString;
		for (int i = 0; i < DS2_BARCODE_LENGTH && i < barcode.length(); i++) {
			field[i] = (byte) barcode.charAt(i);
		}
		patchDs2Header(DS2_BARCODE_OFFSET, field);
	}

	private void patchDs2Header(int offset, byte[] bytes) {
		File audio = getFile();
		if (!audio.exists()) {
			return;
		}
		try {
			RandomAccessFile ds2 = new RandomAccessFile(audio, "rw");
			try {
				if (ds2.length() > DS2_HEADER_SIZE) {
					ds2.seek(offset);
					ds2.write(bytes);
				}
			} finally {
				ds2.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "DS2 header of " + audio.getName() + " not written", e);
		}
	}

	/**
	 * Takes the parameters of a call from another app: "attribute0" ... "attribute4" and the
	 * folder "transferpath" for transferFiles. Any of them marks the dictation as called remotely.
	 */
	public void setParametersFromBundle(Bundle extras) {
		for (int i = 0; i < NUMBER_OF_ATTRIBUTES; i++) {
			if (extras.containsKey("attribute" + i)) {
				setAttribute(i, extras.getString("attribute" + i));
				calledRemotely = true;
			}
		}
		if (extras.containsKey(EXTRA_TRANSFER_PATH)) {
			transferPath = extras.getString(EXTRA_TRANSFER_PATH);
			calledRemotely = true;
		}
	}

	/**
	 * Hands a finished remotely called dictation over: its audio file, meta file and photos are
	 * copied into the folder given by the call, or the app's "transfer" folder when none was given.
	 */
	public void transferFiles(Context context) {
		File target = (transferPath != null) ? new File(transferPath) : context.getExternalFilesDir("transfer");
		try {
			if (transferPath != null && (isInside(target, new File(context.getApplicationInfo().dataDir))
					|| isInside(target, FileHelper.getDictationDirectory(context))
					|| isInside(target, getFile().getParentFile()))) {
				throw new IOException("transfer folder not allowed");
			}
			if (target == null || (!target.isDirectory() && !target.mkdirs())) {
				throw new IOException("no transfer folder");
			}
			savexmlfile();
			copyIfExists(getFile(), target);
			copyIfExists(getXmlFile(), target);
			for (File foto : getFotofiles()) {
				copyIfExists(foto, target);
			}
		} catch (IOException e) {
			Log.e(TAG, "transfer of " + title + " failed", e);
		}
	}

	private static boolean isInside(File dir, File parent) throws IOException {
		if (parent == null) {
			return false;
		}
		String d = dir.getCanonicalPath();
		String p = parent.getCanonicalPath();
		return d.equals(p) || d.startsWith(p.endsWith(File.separator) ? p : p + File.separator);
	}

	private static void copyIfExists(File source, File targetDirectory) throws IOException {
		if (!source.exists()) {
			return;
		}
		FileChannel in = new FileInputStream(source).getChannel();
		try {
			FileChannel out = new FileOutputStream(new File(targetDirectory, source.getName())).getChannel();
			try {
				in.transferTo(0, in.size(), out);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Dictation) || id == null) {
			return false;
		}
		return id.equals(((Dictation) o).id);
	}

	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}
}
