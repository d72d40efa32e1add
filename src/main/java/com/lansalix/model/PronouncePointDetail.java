/*
 * Pairs a PrncPointDetail with its Practice list; the getters return the stored references as they
 * are.
 */
package com.lansalix.model;

import java.util.List;

public class PronouncePointDetail {
	public PrncPointDetail prncPoint;
	public List<Practice> practiceList;
	
	public PrncPointDetail getPrncPointDetail(){
		return prncPoint;
	}
	
	public List<Practice> getPracticeList(){
		return practiceList;
	}
}
