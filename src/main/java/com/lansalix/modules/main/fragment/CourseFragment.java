/*
 * Shows the server's course list as plain text rows and opens CourseActivity for a tapped course.
 * The list is requested again each time the view is created. On success the response's
 * "courseList" array becomes CourseModel objects, and each course adds one label to the adapter.
 * courses and the adapter stay index for index, so a tapped position finds its course.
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

import com.lansalix.model.CourseModel;
import com.lansalix.model.SResponse;
import com.lansalix.modules.course.activities.CourseActivity;
import com.lansalix.support.http.HttpCallback;
import com.lansalix.support.http.HttpClient;
import com.lansalix.support.util.FileUtils;
import com.lansalix.support.util.JsonHelper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The course page: the server's course list; a course opens its page (CourseActivity).
 */
public class CourseFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final List<CourseModel> courses = new ArrayList<CourseModel>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setTag("course_list");
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        loadCourses();
        return list;
    }

    private void loadCourses() {
        HttpClient.post("http://testapi.learnapp.example/course/courseList.do", new HashMap<String, String>(),
                new HttpCallback() {
                    @Override
                    public void onSuccess(SResponse response) {
                        // A missing result, or one without "courseList", leaves the page empty
                        // rather than keeping the old rows.
                        JSONArray list = response.result == null ? null : response.result.optJSONArray("courseList");
                        courses.clear();
                        adapter.clear();
                        if (list != null) {
                            courses.addAll(Arrays.asList(JsonHelper.getInstance().fromJson(list.toString(), CourseModel[].class)));
                        }
                        for (CourseModel course : courses) {
                            // The label is the name, with the description on a second line when
                            // there is one.
                            adapter.add(course.desc == null ? course.name : course.name + "\n" + course.desc);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        FileUtils.showTextToast(message);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), CourseActivity.class);
        // The whole CourseModel goes as the extra, which the putExtra overload requires to be
        // Serializable or Parcelable.
        intent.putExtra("ARGS_DATA", courses.get(position));
        startActivity(intent);
    }
}
