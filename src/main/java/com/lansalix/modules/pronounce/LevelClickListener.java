/*
 * Opens the practice screen for the tapped level, passing the Practice held in the view's tag as
 * JSON under ARGS_PRACTICE.
 */
package com.lansalix.modules.pronounce;

import android.content.Intent;
import android.view.View;

import com.lansalix.model.Practice;
import com.lansalix.support.util.JsonHelper;

/**
 * A practice level (the clicked view's tag) opens its practice.
 */
class LevelClickListener implements View.OnClickListener {

    private final PronounceDetailActivity activity;

    LevelClickListener(PronounceDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold a Practice; any other object in the tag throws ClassCastException
        // here.
        Practice practice = (Practice) v.getTag();
        Intent intent = new Intent(activity, PracticeActivity.class);
        intent.putExtra("ARGS_PRACTICE", JsonHelper.getInstance().toJson(practice));
        activity.startActivity(intent);
    }
}
