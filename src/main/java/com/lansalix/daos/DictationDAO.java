/*
 * Declares storage for Dictation objects. Besides saving, single and batch deletion, and lookup of
 * all dictations, of a list by an ID array or of one by ID, it handles a separate empty dictation
 * that can be fetched, updated and deleted, and a purge that takes a long threshold.
 */
package com.lansalix.daos;

import com.lansalix.beans.Dictation;
import com.lansalix.exceptions.DataBaseException;

import java.util.List;

public interface DictationDAO {

	public Dictation getEmptyDictation() throws DataBaseException;

	public void updateEmptyDictation(Dictation dictation) throws DataBaseException;

	public void saveDictation(Dictation dictation) throws DataBaseException;

	public void deleteDictations(Dictation[] dictations) throws DataBaseException;
	
	public void deleteDictation(Dictation dictation) throws DataBaseException;

	public void deleteEmptyDictation() throws DataBaseException;
	
	public List<Dictation> getDictations() throws DataBaseException;
	
	public List<Dictation> getDictations(Integer[] ids) throws DataBaseException;
	
	public Dictation getDictation(Integer ID) throws DataBaseException;
	
	public void purge(long purgeOlderDate) throws DataBaseException;
	}
