/*
 * Holds a workflow's name and position. Equality compares names only, so two workflows with the
 * same name at different positions are equal, and toString returns the name.
 */
package com.lansalix.beans;

import com.lansalix.exceptions.UnsupportedWorkflowNameLength;

public class Workflow {

	private String _name = "";
	private int pos;

	public Workflow() {

	}

	public Workflow(String name, int position) throws UnsupportedWorkflowNameLength {

		this._name = name;
		this.pos = position;
	}

	public String getName() {
		return this._name;
	}

	public String toString() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public int getPos() {
		return pos;
	}
	@Override
	public boolean equals(Object obj) {
		// Identity check first: the same instance is equal without reading either name.
		if (super.equals(obj))
			return true;
		if (obj instanceof Workflow) {
			Workflow t = (Workflow) obj;
			return t.getName().equals(this._name);
		}
		return false;
	}
}
