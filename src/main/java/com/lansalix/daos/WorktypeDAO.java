/*
 * Declares storage for Worktype objects: loading the list, saving a list, and returning a default
 * worktype without a checked exception.
 */
package com.lansalix.daos;

import com.lansalix.beans.Worktype;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

public interface WorktypeDAO {

	public ArrayList<Worktype> getWorktypes() throws DataBaseException;
	
	public void saveWorktypes(List<Worktype> autors) throws DataBaseException;
	
	public Worktype getDefaultWorktype();

}
