/*
 * Serializable worktype with a name and a checked flag. equals and hashCode both use only the
 * name, so a checked and an unchecked worktype named "A" are equal and hash alike.
 */
package com.lansalix.beans;

import java.io.Serializable;

public class Worktype implements Serializable {
	private static final long serialVersionUID = -6599299863373825801L;
	private String _name = "";
	private boolean _checked = false;

	public Worktype() {

	}

	public String getName() {
		return this._name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public boolean getChecked() {
		return this._checked;
	}

	public void setChecked(boolean checked) {
		this._checked = checked;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Worktype) {
			Worktype t = (Worktype) obj;
			return t.getName().equals(this._name);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0 rather than throwing.
		return _name == null ? 0 : _name.hashCode();
	}

	public String toString() {
		return _name;
	}
}
