package com.lansalix.components.view.multilevellistview.a;

/**
 * A leaf row of a multi-level list (no children).
 */
public interface LeafRow {
}
