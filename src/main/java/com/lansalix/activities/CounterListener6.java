package com.lansalix.activities;

/**
 * Package-private single-callback interface, implementable only within com.lansalix.activities.
 */
interface CounterListener6 {
	
	public void meinTakt6();
}
