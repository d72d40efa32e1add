/*
 * Declares saving and loading of a single SpeechDrive configuration object.
 */
package com.lansalix.daos;

import com.lansalix.beans.SpeechDrive;
import com.lansalix.exceptions.DataBaseException;

public interface SpeechDriveDAO {

	public void saveSpeechDrive(SpeechDrive speechDriveConfig) throws DataBaseException;
	
	public SpeechDrive getSpeechDrive() throws DataBaseException;

}
