package com.lansalix.activities;

/**
 * Package-private single-callback interface, implementable only within com.lansalix.activities.
 */
interface CounterListener7 {
	
	public void meinTakt7();
}
