/*
 * Holds a delivery option name with a checked flag; it is serializable, and it is compared and
 * printed by name only.
 */
package com.lansalix.beans;

import java.io.Serializable;

public class Delivery implements Serializable{

    private static final long serialVersionUID = 1L;

    private String _name = "";
    private boolean _checked = false;

    public String getName(){
        return _name;
    }

    public void setName(String name){
        _name = name;
    }

    public boolean getChecked(){
        return _checked;
    }

    public void setChecked(boolean value){
        _checked = value;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof Delivery) {
            Delivery cc = (Delivery) o;
            // Equality ignores the checked flag, as in Autor and Category.
            return cc.getName().equals(_name);
        }
        return false;
    }

    @Override
    public String toString(){
        return _name;
    }
}
