/*
 * Declares storage for Delivery objects: loading and saving the list, returning a default
 * delivery, and a no-argument InitialDefaultDelivery call with no result.
 */
package com.lansalix.daos;

import com.lansalix.beans.Delivery;
import com.lansalix.exceptions.DataBaseException;

import java.util.ArrayList;
import java.util.List;

public interface DeliveryDAO {

	public ArrayList<Delivery> getDelivery() throws DataBaseException;
	
	public void saveDelivery(List<Delivery> delivery) throws DataBaseException;
	
	public Delivery getDefaultDelivery();
	
	public void InitialDefaultDelivery();

}
