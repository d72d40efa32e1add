/*
 * Declares saving and loading of a single DictationHub configuration object.
 */
package com.lansalix.daos;

import com.lansalix.beans.DictationHub;
import com.lansalix.exceptions.DataBaseException;

public interface DictationHubDAO {

	public void saveDictationHub(DictationHub dictationHubConfig) throws DataBaseException;
	
	public DictationHub getDictationHub() throws DataBaseException;

}
