/*
 * Declares storage for Autor objects: loading every stored one, saving a list of them, and
 * returning a default one.
 */
package com.lansalix.daos;

import com.lansalix.beans.Autor;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

public interface AutorDAO {

	public ArrayList<Autor> getAutors() throws DataBaseException;
	
	public void saveAutors(List<Autor> autors) throws DataBaseException;
	
	public Autor getDefaultAutor();

}
