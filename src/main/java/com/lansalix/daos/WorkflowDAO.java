/*
 * Declares saving and loading of the Workflow list, both able to fail with DataBaseException.
 */
package com.lansalix.daos;

import com.lansalix.beans.Workflow;
import com.lansalix.exceptions.DataBaseException;

import java.util.List;

public interface WorkflowDAO {

	public void saveWorkflow(List<Workflow> workflow) throws DataBaseException;
	
	public List<Workflow> getWorkflow() throws DataBaseException;

}
