package com.lansalix.model;

import com.lansalix.components.view.multilevellistview.a.b_2;

import java.util.List;

/**
 * Wrapper holding the full chapter list, which may be null.
 */
public class Chapters implements b_2{
	public List<Chapter> chapterList;
}
