/*
 * Splits a raw pay answer on ";" and keeps the braced values of resultStatus and result; an empty
 * or null answer leaves both null.
 */
package com.quarario.alipay.util;

import android.text.TextUtils;

/**
 * The answer of PayTask.pay: "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

	private String resultStatus;

	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// Must be tested first, because resultStatus also starts with "result".
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item);
			} else if (item.startsWith("result")) {
				result = getValue(item);
			}
		}
	}

	private String getValue(String item) {
		// For result={abc}, start is 8 and end is 11, giving abc; without "={" start is 1, so ""
		// comes back.
		int start = item.indexOf("={") + 2;
		int end = item.lastIndexOf("}");
		return start < 2 || end < start ? "" : item.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

}
