/*
 * Feeds the practice's subsection pager. Each page is a centered TextView as wide as the pager. It
 * lists every caption of its subsection as a pinyin line over a text line, then a position
 * counter. Each setter replaces its state and redraws all pages, and the caption that is the same
 * object as the current one is coloured.
 */
package com.lansalix.modules.pronounce.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansalix.model.Caption;
import com.lansalix.model.Subsection;
import com.lansalix.modules.pronounce.PracticeActivity;
import com.lansalix.modules.pronounce.bean.PronounceResult;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per subsection of the practice, as wide as the pager, showing its captions (text and
 * pinyin); the caption the video is at is highlighted.
 */
public class PracticeAdapter extends RecyclerView.Adapter<PracticeAdapter.PageHolder> {

    private static final int HIGHLIGHT = Color.parseColor("#ff6600");

    private final PracticeActivity activity;
    private final RecyclerView pager;
    /**
     * Never null: a null list given to setSubsections becomes an empty one, so getItemCount is
     * then 0.
     */
    private List<Subsection> subsections = new ArrayList<Subsection>();
    private PronounceResult captionData;
    /**
     * Compared by reference in onBindViewHolder, so it must be the same Caption object that
     * getCaptions returns.
     */
    private Caption currentCaption;

    public PracticeAdapter(PracticeActivity activity, RecyclerView pager) {
        this.activity = activity;
        this.pager = pager;
    }

    public void setSubsections(List<Subsection> subsections) {
        this.subsections = subsections != null ? subsections : new ArrayList<Subsection>();
        notifyDataSetChanged();
    }

    public void setSubsectionCaptionData(PronounceResult data) {
        captionData = data;
        notifyDataSetChanged();
    }

    public void setCurrentCaption(Caption caption) {
        currentCaption = caption;
        // All pages are redrawn, since the old and the new highlighted caption may sit on
        // different pages.
        notifyDataSetChanged();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView page = new TextView(activity);
        page.setGravity(Gravity.CENTER);
        page.setTextSize(20);
        // Before layout the pager's width is 0, so pages fall back to MATCH_PARENT;
        // LayoutChangeListener sets the adapter again when the width changes, so pages are made at
        // the new width.
        page.setLayoutParams(new RecyclerView.LayoutParams(
                pager.getWidth() > 0 ? pager.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        Subsection subsection = subsections.get(position);
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (captionData != null) {
            // Captions are looked up by the subsection's index field, not by page position.
            for (Caption caption : captionData.getCaptions(subsection.index)) {
                int start = text.length();
                // A null pinyin or text becomes an empty line, so every caption still takes two
                // lines.
                text.append(caption.pinyin == null ? "" : caption.pinyin).append("\n")
                        .append(caption.text == null ? "" : caption.text).append("\n");
                if (caption == currentCaption) {
                    // The span covers both lines of this caption, from its start to the current
                    // end of the text.
                    text.setSpan(new ForegroundColorSpan(HIGHLIGHT), start, text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // Pages are numbered from 1: the third of five reads 3/5, with no newline after it.
        text.append((position + 1) + "/" + subsections.size());
        holder.text.setText(text);
    }

    @Override
    public int getItemCount() {
        return subsections.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {
        final TextView text;

        PageHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
