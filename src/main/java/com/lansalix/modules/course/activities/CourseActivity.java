/*
 * Shows a course's detail page in the base web view: it reads the CourseModel passed under
 * ARGS_DATA and, when that model has a non-empty detailUrl, stores and loads the URL and sets the
 * title bar to the course name.
 */
package com.lansalix.modules.course.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lansalix.model.CourseModel;
import com.lansalix.modules.BaseWebviewActivity;

public class CourseActivity extends BaseWebviewActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        CourseModel data = intent.getParcelableExtra("ARGS_DATA");
        if(data != null && !TextUtils.isEmpty(data.detailUrl)) {
            setUrl(data.detailUrl);
            loadUrl(data.detailUrl);
            getTitleBar().setTitle(data.name);
        }
    }

    public void onClick(View v) {

    }

}
