/*
 * Declares storage for Category objects: loading the stored list, saving a list, and returning a
 * default category without a checked exception.
 */
package com.lansalix.daos;

import com.lansalix.beans.Category;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

public interface CategoryDAO {

	public ArrayList<Category> getCategories() throws DataBaseException;
	
	public void saveCategories(List<Category> autors) throws DataBaseException;
		
	public Category getDefaultCategory();

}
