/*
 * Requests the pronunciation chapter tree and flattens it into one indented text row per node for
 * a plain ListView. rows holds the model object behind each label in the adapter's order, and add
 * is the one place that appends to both, so a tapped position maps back to its node. Tapping a row
 * that is a LeafRow opens PronounceDetailActivity with the point's id; other rows do nothing.
 */
package com.lansalix.modules.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lansalix.components.view.multilevellistview.a.LeafRow;
import com.lansalix.model.Catalog;
import com.lansalix.model.Chapter;
import com.lansalix.model.Chapters;
import com.lansalix.model.PrncPoint;
import com.lansalix.model.SResponse;
import com.lansalix.modules.pronounce.PronounceDetailActivity;
import com.lansalix.support.http.HttpCallback;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pronunciation page: the server's tree chapter → catalog → point, one indented row each; a
 * point (a leaf) opens its detail (PronounceDetailActivity).
 */
public class LevelFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final List<Object> rows = new ArrayList<Object>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setTag("level_list");
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        loadChapters();
        return list;
    }

    private void loadChapters() {
        HttpClient.post("http://testapi.learnapp.example/pronounce/chapterList.do", new HashMap<String, String>(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(SResponse response) {
                        // A null result becomes a null Chapters, which showChapters treats as an
                        // empty tree.
                        Chapters chapters = response.result == null ? null
                                : JsonHelper.getInstance().fromJson(response.result.toString(), Chapters.class);
                        showChapters(chapters);
                    }

                    @Override
                    public void onFailure(String message) {
                        FileUtils.showTextToast(message);
                    }
                });
    }

    private void showChapters(Chapters chapters) {
        // Cleared first, so a reload replaces the rows instead of adding to them, and an empty
        // answer leaves an empty page.
        rows.clear();
        adapter.clear();
        if (chapters == null || chapters.chapterList == null) {
            return;
        }
        // Depth-first: a chapter, then each catalog indented four spaces, each followed by its
        // points indented eight. A chapter "A" whose catalog "B" holds points "p1" and "p2" gives
        // rows A, B, p1, p2. A null sublist only skips that level.
        for (Chapter chapter : chapters.chapterList) {
            add(chapter, chapter.name);
            if (chapter.subCatalog == null) {
                continue;
            }
            for (Catalog catalog : chapter.subCatalog) {
                add(catalog, "    " + catalog.name);
                if (catalog.prncPointList == null) {
                    continue;
                }
                for (PrncPoint point : catalog.prncPointList) {
                    add(point, "        " + point.name);
                }
            }
        }
    }

    private void add(Object row, String label) {
        // Appending to both lists together keeps their indexes equal.
        rows.add(row);
        adapter.add(label);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = rows.get(position);
        if (row instanceof LeafRow) {
            Intent intent = new Intent(getActivity(), PronounceDetailActivity.class);
            // The id goes under the key "ARGGS_ID"; the detail screen must read that same key.
            intent.putExtra("ARGGS_ID", ((PrncPoint) row).id);
            startActivity(intent);
        }
    }
}
