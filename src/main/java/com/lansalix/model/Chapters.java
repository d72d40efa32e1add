/*
 * Wraps a list of Chapter objects in a single ParentRow.
 */
package com.lansalix.model;

import com.lansalix.components.view.multilevellistview.a.ParentRow;

import java.util.List;

public class Chapters implements ParentRow{
	public List<Chapter> chapterList;
}
