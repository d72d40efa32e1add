/*
 * Holds one user's dictation-service settings in memory: server URL and credentials, account and
 * folder ids, transcription and multi-speaker flags, Ndev language preferences and broker
 * addresses. Most members are plain accessors. The static checks isConfigured and hasValidAccount
 * test the account string, clear resets the account part, and setBrokerAddress derives the trial
 * address that getBrokertrailSpeechlive hands out. Nothing here saves or loads the values, and no
 * member is synchronized, so callers decide when one instance is shared.
 */
package com.lansalix.beans;

import java.util.ArrayList;

public class SpeechDrive {

	/**
	 * url, username, pwd and accountid start as empty strings, but account starts as null, which
	 * isConfigured and hasValidAccount treat like an empty account.
	 */
	private String url = "";
	private String username = "";
	private String pwd = "";
	private String account;
	private String folderid;
	private String accountid = "";
	private boolean active = false;
	private boolean transcriptionServiceEnabledOnAccount = false;
	private boolean transcriptionServiceEnabledByUser = false;
    private boolean speechDriveIsMultiTranscriptionEnabled = false; 
    private int speechDrvieMultiTranscriptiontype = 0; 
    private int selectedMultispekerNr;	
	
	
	//NDEV
	private boolean getNdevEnabledOnAccount = false;
	/**
	 * Both language-code lists are raw ArrayLists kept by reference exactly as the setters receive
	 * them, so later changes the caller makes to a list show up here; both are null until set.
	 */
	private ArrayList PreferredNdevLanguageCodes; 
	private ArrayList SupportedNdevLanguageCodes;
	/**
	 * Unlike the other service flags, which default to false, the user-side Ndev flag defaults to
	 * true.
	 */
	private boolean NdevServiceEnabledByUser = true;
	private boolean NdevRememberPreferredEnable = false;
	/**
	 * SessionInfo is public with no accessor, so it is read and written directly; clear() leaves
	 * it unchanged.
	 */
	public String SessionInfo;
	private String NdevRememberString_SelectedLanguage = "";
	private int NdevRememberNumber_SelectedLanguage;
	private int NdevRememberList;

	//BROKER
	private String _BrokerAddress = null;
	/**
	 * Derived by setBrokerAddress and never set on its own.
	 */
	private String _BrokertrailSpeechlive = null;
	private String _BrokerEnterpriseUrl = null;

	/**
	 * Boxed Boolean, but it starts as false and its only setter takes a primitive, so it is never
	 * null here.
	 */
	private Boolean EnterpriseMode=false;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	/**
	 * Escapes the password for use inside XML. "&" must be replaced first, or the "&" in each
	 * entity added later would be escaped again. Example: a<b&c becomes a&lt;b&amp;c.
	 */
	public String XMLEscapeString() {
		return pwd
				.replace("&", "&amp;")
				.replace("%", "&#37;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;")
				.replace("<", "&lt;")
				.replace(">", "&gt;");
			
	}

	public void setPassword(String pwd) {
            this.pwd = pwd;
	}
        

	public Boolean isEnterpriseMobileService() {
		return EnterpriseMode;
	}

	public void setEnterpriseMobileService(boolean EnterpriseMode) {
		this.EnterpriseMode = EnterpriseMode;
	}


	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getFolderid() {
		return folderid;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}
	
	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public String getAccountid() {
		return this.accountid;
	}
	
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * True only when the bean exists, is active and has a non-empty account; for example, active
	 * true with account "" gives false, and so does any bean after clear().
	 */
	public static boolean isConfigured(SpeechDrive sd) {
		if (sd == null)
			return false;
		return (sd.isActive() && sd.getAccount() != null && sd.getAccount().length() > 0) ? true
				: false;
	}
	
	/**
	 * Only check if the account information is set
	 */
	public static boolean hasValidAccount(SpeechDrive sd) {
		// Unlike isConfigured it ignores the active flag, so an inactive bean with account "x1"
		// passes.
		if (sd == null)
			return false;
		return (sd.getAccount() != null && sd.getAccount().length() > 0) ? true
				: false;
	}

	public boolean getTranscriptionServiceEnabledOnAccount() {
		return transcriptionServiceEnabledOnAccount;
	}

	public void setTranscriptionServiceEnabledOnAccount(
			boolean transcriptionServiceEnabledOnAccount) {
		this.transcriptionServiceEnabledOnAccount = transcriptionServiceEnabledOnAccount;
	}
	

     public void setselectedMultispekerNr(int selectedMultispekerNr) {
                this.selectedMultispekerNr = selectedMultispekerNr;
        }


        public int getselectedMultispekerNr() {
                return this.selectedMultispekerNr;
        }
	
	
        public boolean getTranscriptionMultiSpeaker() {
                return speechDriveIsMultiTranscriptionEnabled;
        }

        public void setTranscriptionMultiSpeaker(boolean speechDriveIsMultiTranscriptionEnabled) {
                this.speechDriveIsMultiTranscriptionEnabled = speechDriveIsMultiTranscriptionEnabled;
        }

        public void setspeechDrvieMultiTranscriptiontype(int speechDrvieMultiTranscriptiontype) {
                this.speechDrvieMultiTranscriptiontype = speechDrvieMultiTranscriptiontype;
        }
        public int getspeechDrvieMultiTranscriptiontype() {
                return this.speechDrvieMultiTranscriptiontype;
        }

	public boolean getTranscriptionServiceEnabledByUser() {
		return transcriptionServiceEnabledByUser;
	}

	public void setTranscriptionServiceEnabledByUser(
			boolean transcriptionServiceEnabledByUser) {
		this.transcriptionServiceEnabledByUser = transcriptionServiceEnabledByUser;
	}

	/**
	 * Resets account, folder, URL, enterprise broker address and the transcription flags, and sets
	 * active false, so isConfigured is false afterwards. Username, password, multi-speaker type
	 * and number, all Ndev fields, SessionInfo, the broker address and enterprise mode stay as
	 * they were.
	 */
	public void clear(){
		this._BrokerEnterpriseUrl = "";
		this.accountid = "";
		this.folderid = "";
		this.account = "";
		this.url = "";
		this.speechDriveIsMultiTranscriptionEnabled = false;
		this.transcriptionServiceEnabledByUser = false;
		this.transcriptionServiceEnabledOnAccount = false;
		this.active = false;
	}


	public String getBrokertrailSpeechlive() {

			// The trial address is handed out only while a non-empty broker address is set;
			// setBrokerAddress("") still stores the trial address, but this check makes an empty
			// broker address act like none.
			if(this._BrokerAddress != null && this._BrokerAddress.equals("") == false)
				return this._BrokertrailSpeechlive;

			return null;
	}


	public String getEnterpriseBrokerAddress() {
			return this._BrokerEnterpriseUrl;
	}

	public void setEnterpriseBrokerAddress(String enterpriseURL) {
			// A null argument is ignored, so this setter cannot clear the enterprise address;
			// clear() sets it to an empty string instead.
			if( enterpriseURL != null ) {
				this._BrokerEnterpriseUrl=enterpriseURL;
			}
	}


	public String getBrokerAddress() {
			return this._BrokerAddress;
	}

	public void setBrokerAddress(String mBrokerURL) {
			this._BrokerAddress = mBrokerURL;
			// Any non-null broker address, even an empty one, sets the trial address to one fixed
			// service address; null clears both.
			if(this._BrokerAddress != null)
			{
				_BrokertrailSpeechlive= "https://broker.example/service/";
			}
			else{

				_BrokertrailSpeechlive = null;
			}
	}

	/**
	 * @return the getNdevEnabledOnAccount
	 */
	public boolean getNdevEnabledOnAccount() {
		return getNdevEnabledOnAccount;
	}

	/**
	 * @param getNdevEnabledOnAccount the getNdevEnabledOnAccount to set
	 */
	public void setNdevEnabledOnAccount(boolean getNdevEnabledOnAccount) {
		this.getNdevEnabledOnAccount = getNdevEnabledOnAccount;
	}

	public void setNdevPreferredNdevLanguageCodes(ArrayList PreferredNdevLanguageCodes) {
		this.PreferredNdevLanguageCodes = PreferredNdevLanguageCodes;
	}

	/**
	 * @return PreferredNdevLanguageCodes
	 */
	public ArrayList getNdevPreferredNdevLanguageCodes() {
		return PreferredNdevLanguageCodes;
	}

	public void setNdevSupportedNdevLanguageCodes(ArrayList SupportedNdevLanguageCodes) {
		this.SupportedNdevLanguageCodes = SupportedNdevLanguageCodes;
	}

	/**
	 * @return SupportedNdevLanguageCodes
	 */
	public ArrayList getNdevSupportedNdevLanguageCodes() {
		return SupportedNdevLanguageCodes;
	}
	/**
	 * @return NdevServiceEnabledByUser
	 */
		public boolean getNdevServiceEnabledByUser() {
			return NdevServiceEnabledByUser;
		}

		public void setNdevServiceEnabledByUser(
			boolean NdevServiceEnabledByUser) {
				this.NdevServiceEnabledByUser = NdevServiceEnabledByUser;
		}

		public boolean getNdevRememberPreferredEnable() {
				return NdevRememberPreferredEnable;
		}

		public void setNdevRememberPreferredEnable(boolean NdevRememberPreferredEnable) {
				this.NdevRememberPreferredEnable = NdevRememberPreferredEnable;
		}

		public String getNdevRememberString_SelectedLanguage() {
				return NdevRememberString_SelectedLanguage;
		}

		public void setNdevRememberString_SelectedLanguage(String NdevRememberString_SelectedLanguage) {
				this.NdevRememberString_SelectedLanguage = NdevRememberString_SelectedLanguage;
		}

		public int getNdevRememberNumber_SelectedLanguage() {
				return NdevRememberNumber_SelectedLanguage;
		}

		public void setNdevRememberNumber_SelectedLanguage(int NdevRememberNumber_SelectedLanguage) {
				this.NdevRememberNumber_SelectedLanguage = NdevRememberNumber_SelectedLanguage;
		}

		public int getNdevRememberList() {
				return NdevRememberList;
		}

		public void setNdevRememberList(int NdevRememberList) {
				this.NdevRememberList = NdevRememberList;
		}


	


}
