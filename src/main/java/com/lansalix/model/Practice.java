/*
 * Holds one practice, with its segment and caption data kept as JSON array strings that are parsed
 * into Subsection and Caption lists on each call. Each parser returns null when its string is null
 * or empty. On bad JSON it logs the exception and returns whatever items were built before the
 * failure, which may be an empty list.
 */
package com.lansalix.model;

import android.text.TextUtils;

import com.lansalix.support.log.ExceptionLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 练习
 */
public class Practice {
	public int id; // 练习id

	public int prncPointId; //难题id
	public int level;

	public String name; // 练习标题
	public String desc;
	public String videoUrl;
	public int sort;
	public int show; // 是否显示：0，不显示；1，显示

	// 数据结构：[{index:xx,pause:xx,time:xx},{...},...]
	public String subsection;
	// 数据结构：[{index:xx,start:xx,time:xx,text:xx,pinyin:xx},{...},...]
	public String caption; // 字幕
	public long createTime;

	// 解析练习分段
	public List<Subsection> parseSubsectionList() {
		// Returning null here, unlike the empty list for unparseable text, lets callers tell
		// absent data from broken data.
		if (TextUtils.isEmpty(subsection)) {
			return null;
		}

		List<Subsection> subsectionList = new ArrayList<Subsection>();
		try {
			JSONArray jsonArray = new JSONArray(subsection);
			if (jsonArray != null) {
				JSONObject jsonItem;
				Subsection item;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonItem = jsonArray.getJSONObject(i);
					if (jsonItem != null) {
						item = new Subsection();
						// getInt and getDouble throw if a key is missing or not numeric, which
						// ends the loop and keeps the earlier items.
						item.index = jsonItem.getInt("index");
						item.pause = (float) jsonItem.getDouble("pause");
						item.time = (float) jsonItem.getDouble("time");
						subsectionList.add(item);
					}
				}
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return subsectionList;
	}

	// 解析练习字幕
	public List<Caption> parseCaptionList() {
		if (TextUtils.isEmpty(caption)) {
			return null;
		}

		List<Caption> captionList = new ArrayList<Caption>();
		try {
			JSONArray jsonArray = new JSONArray(caption);
			if (jsonArray != null) {
				JSONObject jsonItem;
				Caption item;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonItem = jsonArray.getJSONObject(i);
					if (jsonItem != null) {
						item = new Caption();
						item.index = jsonItem.getInt("index");
						item.start = (float) jsonItem.getDouble("start");
						item.time = (float) jsonItem.getDouble("time");
						// text and pinyin must both be present, since getString throws on a
						// missing key.
						item.text = jsonItem.getString("text");
						item.pinyin = jsonItem.getString("pinyin");
						captionList.add(item);
					}
				}
			}
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
		return captionList;
	}
}
