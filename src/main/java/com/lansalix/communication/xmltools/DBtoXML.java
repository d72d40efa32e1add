package com.lansalix.communication.xmltools;

import com.lansalix.beans.GlobalSettings;
import com.lansalix.data.Konstant;

public class DBtoXML {
	
	//Reads a Lockflag from the settings. Locks 0 to 62 allowed. Returns true if locked		
	public boolean ReadLockFlag(int LockNo){		
		if(LockNo > 62)
			return false;
			
		if(LockNo >= 31){
			int mask = 1 << (LockNo-31);
			int lockedSettings2 = GlobalSettings.getLockedSettings2();
			boolean res = ((lockedSettings2 & mask) > 0);
			return res;
		}
		else{
			int mask = 1 << LockNo;
			int lockedFlags = GlobalSettings.getLockedSettings();
			boolean res=((lockedFlags & mask) > 0);
			return res;
		}
	}
			
	//Returns true if this is a valid string for booleans
	public boolean isValidBoolString(String boolString){
		if(boolString == null)
			return false;
		if(boolString.equals("True"))
			return true;
		if(boolString.equals("true"))
			return true;
		if(boolString.equals("False"))
			return true;
		if(boolString.equals("false"))
			return true;	
		return false;
	}
	
	//Converts a "True"/"true" String to a bool
	public boolean convertStringToBoolean(String savePOS) {
		boolean savePOSBool = savePOS.equals("True") || savePOS.equals("true");
		return savePOSBool;
	}
	
	//get String of true/false
	public String TrueFalseText(boolean valueBool) {
		if(valueBool)
			return "True";
		else
			return "False";
	}
	
	//Writes a Lockflag to the settings. Locks 0 to 62 allowed
	public void WriteLockFlag(int LockNo, boolean Locked){				
		if(LockNo > 62)
			return;
		
		if(LockNo >= 31){
			int lockedSettings2 = GlobalSettings.getLockedSettings2();
			int mask = 1 << (LockNo-31);		
			GlobalSettings.setLockedSettings2(Locked ? lockedSettings2 | mask : lockedSettings2 & ~mask);	
		}
		else{
			int lockedFlags = GlobalSettings.getLockedSettings();
			int mask = 1 << LockNo;		
			GlobalSettings.setLockedSettings(Locked ? lockedFlags | mask : lockedFlags & ~mask);	
		}	
	}

	//returns the index of a String in an array of Strings
	public int valueIndex(String stringlookup, String[] arraylookup){
		int i;
		for(i = 0; i < arraylookup.length; i++)
			if(stringlookup.equals(arraylookup[i]))
				return i;
		return -1;
	}

	//Stores a new Global Setting Lockbit in GlobalSettings
	//a setting to NULL wont be saved, but will be returned with TRUE if the Lockbit is not set
	public boolean storeLockbit(String Lockbit, int whichLoc)	{	
		boolean ret=false;
		if(Lockbit==null) ret = !ReadLockFlag(whichLoc);
		else  {
			if(isValidBoolString(Lockbit)){
				WriteLockFlag(whichLoc, convertStringToBoolean(Lockbit));
				ret=true;
			}
		}
		return ret;
	}
	
	//Stores a new Global Setting in GlobalSettings and also stores the Lockbit 
	//A valid LockBit is stored and the setting is overwritten with the new value
	//A NULL or invalid LockBit keeps the setting if the GlobalSetting has been locked
	//Returns the lock flag if LockBit is NULL, otherwise false
	public boolean storeLockbitAndValue(String Lockbit, String Sett, int whichLoc){
		boolean ret=false;
		
		if(Lockbit==null) ret = ReadLockFlag(whichLoc);
		else {
			if(isValidBoolString(Lockbit))
				WriteLockFlag(whichLoc, convertStringToBoolean(Lockbit));	

			else ret=false;
		}
		
		if(!isValidBoolString(Lockbit)) {
			//only if the ID is not locked we can overwrite it
			if(ReadLockFlag(whichLoc)) 
				return ret;
		}
				
		//Now only to load the value, if we have one
		if(Sett==null) return ret;	
	
		//local variable for some bool's
		boolean tempBool=false;
			
		if(isValidBoolString(Sett))
			tempBool = convertStringToBoolean(Sett);
	
		switch(whichLoc){
		case 0:
			GlobalSettings.setPRDMServerAddress(Sett);
			 break;
		case 1:
			GlobalSettings.setPollIntervalSettings(valueIndex(Sett, Konstant.VALUE_POLLINTERVAL_MINUTES_TEXT));
			break;
		case 2:
			GlobalSettings.setDatalistURL(Sett);
			 break;
		case 3:	
			GlobalSettings.setPollIntervalDatalist(valueIndex(Sett, Konstant.VALUE_POLLINTERVAL_MINUTES_TEXT));
			break;
		case 4:
			GlobalSettings.setPatColumn1(Integer.parseInt(Sett));
			break;
		case 5:
			GlobalSettings.setPatColumn2(Integer.parseInt(Sett));
			break;
		case 6:
			GlobalSettings.setDataListAuthorColumn(Integer.parseInt(Sett));
			break;
		case 7:
			GlobalSettings.setSliderMode(valueIndex(Sett, Konstant.VALUE_SLIDER_TEXT));
			break;
		case 8:
			GlobalSettings.setSmartKey1(valueIndex(Sett, Konstant.VALUE_SMARTBUTTON1_TEXT));
			break;
		case 9:
			GlobalSettings.setInfoLine1(valueIndex(Sett, Konstant.VALUE_RECSCREEN_TEXT));
			break;
		case 10:
			GlobalSettings.setInfoLine2(valueIndex(Sett, Konstant.VALUE_RECSCREEN_TEXT));
			break;
		case 11:
			GlobalSettings.setInfoLine3(valueIndex(Sett, Konstant.VALUE_RECSCREEN_TEXT));
			break;
		case 12:
			GlobalSettings.setInfoLine4(valueIndex(Sett, Konstant.VALUE_RECSCREEN_TEXT));
			break;
		case 13:
			GlobalSettings.setPurgeDictInterval(valueIndex(Sett, Konstant.VALUE_DELETE_DICTATIONS_TEXT));
			break;
		case 14:
			if(isValidBoolString(Sett)){
				GlobalSettings.setSendAfterEol(tempBool);
			}
			break;
		case 15:
			if(isValidBoolString(Sett)){
				GlobalSettings.setVA(tempBool);
			}
			break;
		case 16:
			GlobalSettings.setEditMode(valueIndex(Sett, Konstant.VALUE_EDITMODE_TEXT));
			break;
		case 17:
			GlobalSettings.setMicrophoneSensitivity(valueIndex(Sett, Konstant.VALUE_MICSENS_TEXT));
			break;
		case 18:
			GlobalSettings.setMicrophoneDirectivityInHand(valueIndex(Sett, Konstant.VALUE_MICDIR_TEXT));
			break;
		case 19:
			GlobalSettings.setMicrophoneDirectivityOnDesk(valueIndex(Sett, Konstant.VALUE_MICDIR_TEXT));
			break;
		case 20:
			if(isValidBoolString(Sett)){
				GlobalSettings.setRecBeep(tempBool);
			}
			break;
		case 21:
			GlobalSettings.setJumpTime(valueIndex(Sett, Konstant.VALUE_JUMPBACKTIME_TEXT));
			break;
		case 22:
			GlobalSettings.setAudioFormat(valueIndex(Sett, Konstant.VALUE_AUDIOFORMAT_TEXT));
			break;
		case 40:
			if(isValidBoolString(Sett))
				GlobalSettings.setMandatoryAuthor(tempBool);
			break;
		case 41:
			if(isValidBoolString(Sett))
				GlobalSettings.setMandatoryWorktype(tempBool);
			break;
		case 42:
			if(isValidBoolString(Sett))
				GlobalSettings.setMandatoryCategory(tempBool);
			break;
		case 43:
			if(isValidBoolString(Sett))
				GlobalSettings.setMandatoryBarcode(tempBool);
			break;
		case 44:
			if(isValidBoolString(Sett))
				GlobalSettings.setMandatoryDataList(tempBool);
			break;
		case 45:
			if(isValidBoolString(Sett))
				GlobalSettings.setMandatoryDelivery(tempBool);
			break;
		case 46:
			if(isValidBoolString(Sett))
				GlobalSettings.setUseEncryption(tempBool);
			break;
		case 47:
			GlobalSettings.setEncryptionKey(Sett);
			break;
		case 24:
			if(isValidBoolString(Sett))
				GlobalSettings.setEmailSendingEnabled(tempBool);
			break;
		case 30:
			if(isValidBoolString(Sett))
				GlobalSettings.setDictationHubVisible(tempBool);
			break;
		case 31:
			if(isValidBoolString(Sett))
				GlobalSettings.setSpeechLiveVisible(tempBool);
			break;
		}
	return ret;
	}
	
}
