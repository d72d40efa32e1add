/*
 * Holds a custom attribute's display name and its zero-based position, enforcing a 100-character
 * name limit both at construction and on rename.
 */
package com.lansalix.beans;

import android.content.Context;

import com.lansalix.R;
import com.lansalix.exceptions.UnsupportedAttributeNameLength;

public class CustomAttribute{
    private String _name = "";
    private int pos;
    
    public CustomAttribute(String name, int pos, Context context) throws UnsupportedAttributeNameLength{

        // replace the default attribute name by the localized one
        if(name.equals("Attribute" + (pos + 1))) {
            // For pos 0, the name "Attribute1" becomes the kCustom1 string followed by "1"; any
            // other name is kept as given.
            name = context.getString(R.string.kCustom1) + (pos + 1);
        }
        // The length check runs after localization, so it is the localized name that must fit; 101
        // characters throws UnsupportedAttributeNameLength.
        checkNameLength(name);
        _name = name;
        this.pos = pos;
    }
    
    public String getName(){
        return _name;
    }
    
    @Override
    public String toString() {
        return _name;
    }
    
    public void setName(String name){
        checkNameLength(name);
        _name = name;
    }

	public int getPos() {
		return pos;
	}
	
	private void checkNameLength(String name) throws UnsupportedAttributeNameLength{
	    if(name.length() > 100){
            throw new UnsupportedAttributeNameLength();
        }
	}
    
    @Override
    public boolean equals(Object o) {
        // Object.equals is identity, so the same instance matches at once; otherwise names decide
        // and pos is ignored.
        if (super.equals(o)) {
            return true;
        }
        if (o instanceof CustomAttribute) {
            CustomAttribute cc = (CustomAttribute) o;
            return cc.getName().equals(_name);
        }
        return false;
    }
	
}
