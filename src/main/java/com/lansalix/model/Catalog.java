/*
 * A ParentRow holding a typed, named, sortable group with its list of PrncPoint leaf rows.
 */
package com.lansalix.model;

import com.lansalix.components.view.multilevellistview.a.ParentRow;

import java.util.List;

public class Catalog implements ParentRow{

	public int id;
	public String type;
	public String name;
	public int sort;
	
	public List<PrncPoint> prncPointList;
}
