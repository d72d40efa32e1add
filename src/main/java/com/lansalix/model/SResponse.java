/*
 * Parses a JSON reply into code, msg, error and result, or builds one directly from those values.
 */
package com.lansalix.model;

import com.lansalix.support.log.ExceptionLogger;

import org.json.JSONObject;

public class SResponse {

	// 返回码
	public final static String RESPONSE_CODE = "code";
	// 提示内容
	public final static String RESPONSE_MSG = "msg";
	// 错误内容
	public final static String RESPONSE_ERROR = "error";
	// 返回内容
	public final static String RESPONSE_RESULT = "result";

	public int code;
	public String msg;
	public String error;
	public JSONObject result; // 返回的内容

	private JSONObject response;

	public SResponse(String content) {
		try {
			response = new JSONObject(content);
			// A missing or non-numeric code becomes -1; a missing msg or error becomes an empty
			// string, and a missing result becomes null.
			code = response.optInt(RESPONSE_CODE, -1);
			msg = response.optString(RESPONSE_MSG);
			error = response.optString(RESPONSE_ERROR);
			result = response.optJSONObject(RESPONSE_RESULT);
		} catch (Throwable e) {
			// On invalid JSON the error is logged, code stays 0, and the other fields stay null.
			ExceptionLogger.log(e);
		}
	}

	public SResponse(int code, String msg, JSONObject result, String error) {
		this.code = code;
		this.msg = msg;
		this.error = error;
		this.result = result;
	}
}
