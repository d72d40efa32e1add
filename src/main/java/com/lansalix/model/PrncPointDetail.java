/*
 * Holds a detail record whose detailDesc string is a JSON array, which getProDetailDescList parses
 * into ProDetailDesc items on each call.
 */
package com.lansalix.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrncPointDetail {
	public int id;
	public int sort;
	public int chapterSort;
	public String name;
	public String desc;
	public String detailDesc;
	public String imgUrl;
	public String videoUrl;
	public int price;
	public int show;
	public int pay;
	public int learnCount;
	public int sectionId;
	public int chapterId;
	public long createTime;

	public List<ProDetailDesc> getProDetailDescList() {
		List<ProDetailDesc> list = null;
		// A null or empty detailDesc yields null rather than an empty list.
		if (!TextUtils.isEmpty(detailDesc)) {
			list = new ArrayList<>();

			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(detailDesc);

				if (jsonArray != null) {
					JSONObject jsonItem;
					ProDetailDesc item;
					for (int i = 0; i < jsonArray.length(); i++) {
						jsonItem = jsonArray.getJSONObject(i);
						if (jsonItem != null) {
							item = new ProDetailDesc();
							// optString gives an empty string for a missing key, so entries
							// without a name, content or type are still added.
							item.name = jsonItem.optString("name");
							item.content = jsonItem.optString("content");
							item.type = jsonItem.optString("type");
							list.add(item);
						}
					}
				}

			} catch (JSONException e) {
				// Parsing stops here, and the list keeps the items built before the error,
				// possibly none.
				e.printStackTrace();
			}
		}

		return list;

	}
}
