/*
 * Declares loading and saving of the CustomAttribute list, with both operations able to fail with
 * a DataBaseException.
 */
package com.lansalix.daos;

import com.lansalix.beans.CustomAttribute;
import com.lansalix.exceptions.DataBaseException;

import java.util.List;

public interface CustomAttributesDAO {

	public List<CustomAttribute> getCustomAttributes() throws DataBaseException;

	public void saveCustomAttributes(List<CustomAttribute> customAttributes) throws DataBaseException ;

}
