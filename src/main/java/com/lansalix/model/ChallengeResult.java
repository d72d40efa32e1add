package com.lansalix.model;

/**
 * Result for one subsection of a practice, given by practiceId and subsectionIdx.
 */
public class ChallengeResult {
	public int practiceId;
	public int subsectionIdx;
	public int score;//默认是 0
	public int ispass; //0 没通关 1 通关
	public String scoreDetail; //分数明细
	public int star;//默认是 0
	public String text;//发音时的文字
}
