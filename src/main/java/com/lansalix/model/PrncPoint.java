package com.lansalix.model;

import com.lansalix.components.view.multilevellistview.a.a_2;

/**
 * Leaf level of the tree, listed in Catalog.prncPointList.
 */
public class PrncPoint implements a_2{

	public int id;
	public String name;
	public int sort;
	public int chapterSort;
}
