/*
 * LeafRow entry that Catalog lists in prncPointList, with an id, a name and sort keys.
 */
package com.lansalix.model;

import com.lansalix.components.view.multilevellistview.a.LeafRow;

public class PrncPoint implements LeafRow{

	public int id;
	public String name;
	public int sort;
	public int chapterSort;
}
