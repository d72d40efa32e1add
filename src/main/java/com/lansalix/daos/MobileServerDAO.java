/*
 * Declares storage for MobileServer objects: loading and saving the list, and fetching a default
 * one, which can throw NoDefaultValueException instead of DataBaseException.
 */
package com.lansalix.daos;

import com.lansalix.beans.MobileServer;
import com.lansalix.exceptions.DataBaseException;
import com.lansalix.exceptions.NoDefaultValueException;

import java.util.List;

public interface MobileServerDAO {
	
	public List<MobileServer> getMobileServers() throws DataBaseException;
	
	public void saveMobileServers(List<MobileServer> mobileServers) throws DataBaseException;

	public MobileServer getDefaultMobileServer() throws NoDefaultValueException ;

}
