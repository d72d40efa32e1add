/*
 * A ParentRow holding a chapter's id, name and sort key with its Catalog children.
 */
package com.lansalix.model;

import com.lansalix.components.view.multilevellistview.a.ParentRow;

import java.util.List;

public class Chapter implements ParentRow {
	public int id;
	public String name;
	public int sort;
	public List<Catalog> subCatalog;

}
