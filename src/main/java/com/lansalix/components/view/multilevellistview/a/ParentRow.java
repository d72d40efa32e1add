package com.lansalix.components.view.multilevellistview.a;

/**
 * A row of a multi-level list that holds child rows.
 */
public interface ParentRow {
}
