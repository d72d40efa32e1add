/*
 * Shows word scores as a list: setData swaps in a new list and refreshes, and getView makes each
 * row a padded TextView with the word and its score.
 */
package com.lansalix.modules.pronounce.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansalix.modules.pronounce.bean.WordScore;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per evaluated word: the word and its score.
 */
public class ScoreListAdapter extends BaseAdapter {

    private final Context context;
    private List<WordScore> data = new ArrayList<WordScore>();

    public ScoreListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<WordScore> data) {
        // The given list is kept as it is, not copied; null becomes an empty list, so getCount
        // never meets a null list.
        this.data = data != null ? data : new ArrayList<WordScore>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public WordScore getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView, so each row returned is a TextView.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 12 density-independent pixels turned into pixels: on a screen of density 2, pad is 24.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        WordScore score = getItem(position);
        row.setText(score.word + "    " + score.score + "分");
        return row;
    }
}
