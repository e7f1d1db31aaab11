/*
 * Pulls one message out of a server reply, trims string values across an array of objects, and
 * serializes objects to JSON text with one shared Gson instance.
 */
package com.quarario.utils;

import com.google.gson.Gson;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JosnUtils {
	static Gson gson=new Gson();

	public JosnUtils() {

	}

	/**
	 * post提交后的传回过来的字符串非{"[]"}
	 * @param jsonStr 返回的数据
	 * @return
	 */
	public static String JsonStrTrim(JSONObject jsonStr){


		// Returns the value of the first key, in JSONObject iteration order, that is neither blank
		// nor "[]"; a fixed fallback string comes back when no key qualifies.
		String value;
		Iterator itt = jsonStr.keys();
		while (itt.hasNext()) {

			try {
				String key = itt.next().toString();
				// getString renders an array as its JSON text, so an empty array reads "[]" and is
				// skipped.
				value = jsonStr.getString(key);
				if(value!=null&&!"".equals(value.trim())&&!"[]".equals(value.trim())){
					// An array of messages gives its first one, e.g. ["ab"] gives ab; a text is
					// given whole.
					if(jsonStr.get(key) instanceof JSONArray){
						return jsonStr.getJSONArray(key).getString(0);
					}else{
						return value;
					}
					
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return "数据异常";
	}




	public static JSONArray JsonStrTrim(JSONArray arr){
		if(arr!=null&&arr.length()>0){
			for(int i=0;i<arr.length();i++){
				try {
					JSONObject obj=(JSONObject)arr.get(i);		
					Iterator itt = obj.keys();
					String value;

					while (itt.hasNext()) {

						String key = itt.next().toString(); 							
						// getString turns non-string values into text, so a number such as 5 is
						// stored back as the string "5"; blank values stay as they were.
						value = obj.getString(key);


						if (value == null) {

						} else {

							if ("".equals(value.trim())) {

							} else {
								obj.put(key, value.trim());
							}
						}
						
					}
					arr.put(i, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return arr;
	}






	public static String tojson(Object object){
		String jsonobj = null;
		if (object!=null) {
			jsonobj=gson.toJson(object);
		} else {
			return jsonobj;	 
		}
		return jsonobj;	 
	}
}
