package com.lansalix.modules.pronounce.bean;

import android.util.Xml;

import com.lansalix.model.Caption;
import com.lansalix.model.Subsection;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A practice's subsections with their captions (a caption belongs to the subsection whose index
 * it carries), and the word scores evaluated so far. Sent as JSON to the score screen.
 */
public class PronounceResult {
    public List<Subsection> subsections;
    public List<Caption> captions;
    /**
     * Null until a word has been scored.
     */
    public ArrayList<WordScore> wordScores;

    public PronounceResult(List<Subsection> subsections, List<Caption> captions) {
        this.subsections = subsections;
        this.captions = captions;
    }

    /**
     * The captions of one subsection, in order; empty when it has none.
     */
    public List<Caption> getCaptions(int subsectionIndex) {
        List<Caption> list = new ArrayList<Caption>();
        if (captions != null) {
            for (Caption caption : captions) {
                if (caption.index == subsectionIndex) {
                    list.add(caption);
                }
            }
        }
        return list;
    }

    /**
     * The text read aloud in one subsection: its captions joined by commas.
     */
    public String getEvaluateText(int subsectionIndex) {
        StringBuilder text = new StringBuilder();
        for (Caption caption : getCaptions(subsectionIndex)) {
            if (text.length() > 0) {
                text.append(",");
            }
            text.append(caption.text);
        }
        return text.toString();
    }

    public ArrayList<WordScore> getWordScores() {
        return wordScores;
    }

    public List<Subsection> getSubsections() {
        return subsections;
    }

    /**
     * Puts one subsection's word scores in place of any it had before.
     */
    public void setWordScores(int subsectionIndex, List<WordScore> scores) {
        if (wordScores == null) {
            wordScores = new ArrayList<WordScore>();
        }
        for (Iterator<WordScore> it = wordScores.iterator(); it.hasNext(); ) {
            if (it.next().subsectionIndex == subsectionIndex) {
                it.remove();
            }
        }
        wordScores.addAll(scores);
    }

    /**
     * The words of an evaluation result XML (each "word" element's content and total_score).
     */
    public static List<WordScore> parseWordScores(String xml, int subsectionIndex) {
        List<WordScore> list = new ArrayList<WordScore>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "word".equals(parser.getName())) {
                    WordScore score = new WordScore();
                    score.word = parser.getAttributeValue(null, "content");
                    score.score = Math.round(parseScore(parser.getAttributeValue(null, "total_score")));
                    score.subsectionIndex = subsectionIndex;
                    list.add(score);
                }
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    /**
     * The total_score of an evaluation result XML (its read_chapter), 0 when there is none.
     */
    public static float parseTotalScore(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "read_chapter".equals(parser.getName())) {
                    return parseScore(parser.getAttributeValue(null, "total_score"));
                }
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }

    private static float parseScore(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
