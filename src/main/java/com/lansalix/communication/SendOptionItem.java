package com.lansalix.communication;

import com.lansalix.beans.DictationHub;
import com.lansalix.beans.MobileServer;
import com.lansalix.beans.NetworkShareServer;
import com.lansalix.beans.SpeechDrive;

/**
 * Objekte dieser Klasse werden verwendet, um den Versand von Aufnahmen 
 * auf unterschiedliche Dienste zu koordinieren.
 */
public class SendOptionItem
{
	/** das Mobile Server Objekt der Klasse MobileServer, das zum Versand verwendet wird */
	private MobileServer	ms							= null;
	/** das DictationHub-Objekt der Klasse DictationHub, das zum Versand verwendet wird */
	private DictationHub	hub							= null;
	/** das SpeechDrive-Objekt der Klasse SpeechDrive, das zum Versand verwendet wird */
	private SpeechDrive		speechdrive					= null;
	/** das NetworkShareServer-Objekt der Klasse NetworkShareServer, das zum Versand verwendet wird */
	private NetworkShareServer sharedNWServer			= null;
	/** Status, ob der Transcription Service zur Transkription aufgerufen werden soll */
	private boolean transcriptionService				= false;
	/** Status, ob der Verabeitungsdienst Ndev verwendet werden soll */
	private boolean NdevService							= false;

	/** Typ-Konstante für den Versand per Mail */
	public final static int	MAIL	= 0;
	/** Typ-Konstante für den Versand über einen MobileServer */
	public final static int	MOBILE_SERVER		= 1;
	/** Typ-Konstante für den Versand über einen DictationHub */
	public final static int	DICTATION_HUB		= 2;
	/** Typ-Konstante für den Versand über SpeechDrive */
	public final static int	SPEECHDRIVE			= 3;
	/** Typ des SendOptionItem, kodiert über die obigen Konstanten */
	private int				type;

	
	/**
	 * Konstruktor der Klasse SendOptionItem
	 * 
	 * Beim Konstruktor der Klasse wird keine weitere Parametrisierung benötigt.
	 */
	public SendOptionItem()
	{
		// A mail item carries no destination object; all references stay null.
		type = MAIL;
	}

	/**
	 * Konstruktor der Klasse SendOptionItem
	 * 
	 * Bei diesem Konstruktor wird ein MobileServer-Objekt als Parameter verlangt.
	 * 
	 * @param ms
	 *            Parameter vom Typ MobileServer
	 *            
	 * @see com.lansalix.beans.MobileServer
	 */
	public SendOptionItem(MobileServer ms)
	{
		// Each item holds exactly one destination; the getters for the other kinds return null.
		this.ms = ms;
		type = MOBILE_SERVER;
	}

	/**
	 * Konstruktor der Klasse SendOptionItem
	 * 
	 * Bei diesem Konstruktor wird ein DictationHub-Objekt 
	 * als Parameter verlangt.
	 * 
	 * @param hub
	 *            Parameter vom Typ DictationHub
	 *            
	 * @see com.lansalix.beans.DictationHub
	 */
	public SendOptionItem(DictationHub hub)
	{
		this.hub = hub;
		type = DICTATION_HUB;
	}

	/**
	 * Konstruktor der Klasse SendOptionItem
	 * 
	 * Bei diesem Konstruktor werden ein SpeechDrive-Objekt, 
	 * Informationen zum Transkriptionsdienst und Informationen zum 
	 * Ndev Service als Parameter übergeben.
	 * 
	 * @param speechdrive
	 *            Parameter vom Typ SpeechDrive
	 * @param transcriptionService
	 *            Parameter vom Typ boolean
	 * @param NdevService
	 *            Parameter vom Typ boolean
	 * 
	 * @see com.lansalix.beans.SpeechDrive
	 */
	public SendOptionItem(SpeechDrive speechdrive, boolean transcriptionService, boolean NdevService)
	{
		// type is set to SPEECHDRIVE so gettype can tell this item from a mail item.
		type = SPEECHDRIVE;
		this.speechdrive = speechdrive;
		// The service flags are only set by this constructor and are false for all other kinds.
		this.transcriptionService = transcriptionService;
		this.NdevService = NdevService;
	}

	/**
	 * Konstruktor der Klasse SendOptionItem
	 * 
	 * Bei diesem Konstruktor wird ein NetworkShareServer-Objekt als Parameter benötigt.
	 * 
	 * @param sharedNWServer
	 *            Parameter vom Typ NetworkShareServer
	 * 
	 * @see com.lansalix.beans.NetworkShareServer
	 */
	public SendOptionItem(NetworkShareServer sharedNWServer)
	{
		// Here type stays 0 (MAIL) and neither service flag is set; getSharedNetwork returns
		// the server.
		this.sharedNWServer = sharedNWServer;
	}

	/**
	 * Methode der Klasse SendOptionItem
	 * 
	 * Die Methode übergibt die im Konstruktor hinterlegte TypeID des SendOptionItem.
	 * 
	 * @return int
	 */
	public int gettype()
	{
		// Returns MAIL, MOBILE_SERVER, DICTATION_HUB or SPEECHDRIVE, 0 to 3; network-share
		// items report 0.
		return type;
	}

	/**
	 * Methode der Klasse SendOptionItem
	 * 
	 * Die Methode übergibt das im Konstruktor als Objekt hinterlegte MobileServer-Objekt.
	 * 
	 * @return MobileServer
	 */
	public MobileServer getMobileServer()
	{
		return ms;
	}

	/**
	 * Methode der Klasse SendOptionItem
	 * 
	 * Die Methode übergibt das im Konstruktor als Objekt hinterlegte DictationHub-Objekt.
	 * 
	 * @return DictationHub
	 */
	public DictationHub getDictationHub()
	{
		return hub;
	}

	/**
	 * Methode der Klasse SendOptionItem
	 * 
	 * Die Methode übergibt das im Konstruktor als Objekt hinterlegte SpeechDrive-Objekt.
	 * 
	 * @return SpeechDrive
	 */
	public SpeechDrive getSpeechDrive()
	{
		return speechdrive;
	}

	/**
	 * Methode der Klasse SendOptionItem
	 * 
	 * Die Methode übergibt die im Konstruktor als Boolean-Wert 
	 * hinterlegte Information, ob der Servicedienst Transkription eingebunden werden soll. 
	 * 
	 * @return boolean
	 */
	public boolean getTranscriptionService()
	{
		return transcriptionService;
	}

	/**
	 * Methode der Klasse SendOptionItem
	 * 
	 * Die Methode übergibt die im Konstruktor als Boolean-Wert 
	 * hinterlegte Information, ob der Servicedienst Ndev eingebunden werden soll. 
	 * 
	 * @return boolean
	 */
	public boolean getNdevService()
	{
		return NdevService;
	}

	/**
	 * Methode der Klasse SendOptionItem
	 * 
	 * Die Methode übergibt das im Konstruktor als Objekt hinterlegte NetworkShareServer-Objekt.
	 * 
	 * @return NetworkShareServer
	 */
	public NetworkShareServer getSharedNetwork()
	{
		return sharedNWServer;
	}
}
