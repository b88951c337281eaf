/*
 * Holds a name and data string pair and converts lists of pairs to and from JSON. Each pair is
 * encoded as a two-string array whose text is one element of the outer array, and parsing reverses
 * both levels.
 */
package com.dalvilia.mcm.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StrPairData {

	private String mName;
	private String mData;

	public StrPairData() {

		this("", "");
	}

	public StrPairData(String _name, String _data) {

		mName = _name;
		mData = _data;
	}

	protected void setName(String _name) {

		mName = _name;
	}

	protected void setData(String _data) {

		mData = _data;
	}

	public String getName() {

		return mName;
	}

	public String getData() {

		return mData;
	}

	protected static String toJSONArray(ArrayList<StrPairData> _list) {

		ArrayList<String> outerList = new ArrayList<String>();

		int size = _list.size();
		for (int i = 0; i < size; i++) {

			StrPairData data = _list.get(i);
			ArrayList<String> itemList = new ArrayList<String>();

			itemList.add(data.getName());
			itemList.add(data.getData());

			// For example, name "k" and data "v" become the outer element string ["k","v"].
			outerList.add(new JSONArray(itemList).toString());
		}

		JSONArray jsonArr = new JSONArray(outerList);

		return jsonArr.toString();
	}

	protected static ArrayList<StrPairData> toArrayList(String _jsonStr) {

		ArrayList<StrPairData> dataList = null;

		try {
			JSONArray array = new JSONArray(_jsonStr);

			int size = array.length();

			dataList = new ArrayList<StrPairData>(size);

			for (int i = 0; i < size; i++) {

				// The stored element is array text, so it is parsed again before index 0 and 1 are
				// read.
				JSONArray subArray = new JSONArray(array.getString(i));

				// [name, data]
				String name = subArray.getString(0);
				String data = subArray.getString(1);
				StrPairData pair = new StrPairData(name, data);

				dataList.add(pair);
			}

		} catch (JSONException e) {

			// On a JSON error, pairs already parsed are dropped and an empty list is returned
			// rather than null.
			dataList = new ArrayList<StrPairData>(0);
		}

		return dataList;
	}
}
