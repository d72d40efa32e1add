/*
 * Minimal user record holding only a phone number string.
 */
package com.lansalix.model;

public class User {

	public String phone;
}
