/*
 * Serializable holder for a mobile server's URL, username, password and display name; every field
 * starts as "", so getters return an empty string until a setter stores another value.
 */
package com.lansalix.beans;

import java.io.Serializable;

public class MobileServer implements Serializable{

    private static final long serialVersionUID = -6811908203539890706L;
    
    private String _url = "";
    private String _username = "";
    private String _pwd = "";
    private String _name = "";
    
    public String getUrl(){
        return _url;
    }
    
    public void setUrl(String url){
        _url = url;
    }
    
    public String getUsername(){
        return _username;
    }
    
    public void setUsername(String username){
        _username = username;
    }
    
    public String getPwd(){
        return _pwd;
    }
    
    public void setPwd(String pwd){
        _pwd = pwd;
    }
    
    public String getName(){
        return _name;
    }
    
    public void setName(String name){
        _name = name;
    }
}
