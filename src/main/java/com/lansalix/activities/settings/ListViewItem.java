package com.lansalix.activities.settings;

/**
 * One row of CustomAdapter: its text, its row type (0 plain, 1 with the e-mail toggle, 2 large
 * text, 3 indented) and whether it is enabled.
 */
public class ListViewItem {

	private final String text;
	private final int type;
	private final boolean state;

	public ListViewItem(String text, int type, boolean state) {
		this.text = text;
		this.type = type;
		this.state = state;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public boolean getState() {
		return state;
	}
}
