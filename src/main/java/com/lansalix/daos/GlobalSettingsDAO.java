/*
 * Declares saving and loading of the GlobalSettings object; PreferenceSettingsDAO implements it
 * with SharedPreferences.
 */
package com.lansalix.daos;

import com.lansalix.beans.GlobalSettings;
import com.lansalix.exceptions.DataBaseException;

public interface GlobalSettingsDAO {

	public void saveGlobalSettings(GlobalSettings globalSettings) throws DataBaseException;

	public GlobalSettings getGlobalSettings() throws DataBaseException;

}
