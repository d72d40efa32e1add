package com.lansalix.modules.pronounce.bean;

/**
 * One evaluated word: its text, score (0-100) and the subsection it was read in.
 */
public class WordScore {
    public String word;
    public int score;
    public int subsectionIndex;
}
