/*
 * Declares saving and loading of one configuration object, typed as SpeechDrive just as in
 * SpeechDriveDAO.
 */
package com.lansalix.daos;

import com.lansalix.beans.SpeechDrive;
import com.lansalix.exceptions.DataBaseException;

public interface EnterpriseMobileServiceDAO {

	public void saveEnterpriseMobileService(SpeechDrive enterpriseMobileService) throws DataBaseException;
	
	public SpeechDrive getEnterpriseMobileService() throws DataBaseException;

}
