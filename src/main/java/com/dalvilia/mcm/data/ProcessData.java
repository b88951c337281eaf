/*
 * Holds one process rule, made of a name plus integer type, min and max, and converts lists of
 * rules to and from a nested JSON string. Each rule is written as its own JSON array of four
 * strings in the order type, min, max, name, and that array's text becomes one element of the
 * outer array, so reading back must parse two levels.
 */
package com.dalvilia.mcm.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProcessData {

	private int mType;
	private int mMin;
	private int mMax;
	private String mProcessName;

	public ProcessData() {

		this("", 0, 0, 0);
	}

	public ProcessData(String _procName) {

		this(_procName, 0, 0, 0);
	}

	public ProcessData(String _procName, int _type, int _min, int _max) {

		mType = _type;
		mMin = _min;
		mMax = _max;
		mProcessName = _procName;
	}

	protected void setType(int _type) {

		mType = _type;
	}

	protected void setMin(int _min) {

		mMin = _min;
	}

	protected void setMax(int _max) {

		mMax = _max;
	}

	protected void setProcessName(String _procName) {

		mProcessName = _procName;
	}

	public int getType() {

		return mType;
	}

	public int getMin() {

		return mMin;
	}

	public int getMax() {

		return mMax;
	}

	public String getProcessName() {

		return mProcessName;
	}

	protected static String toJSONArray(ArrayList<ProcessData> _list) {

		ArrayList<String> outerList = new ArrayList<String>();

		int size = _list.size();
		for (int i = 0; i < size; i++) {

			ProcessData data = _list.get(i);
			ArrayList<String> itemList = new ArrayList<String>();

			itemList.add(Integer.toString(data.getType()));
			itemList.add(Integer.toString(data.getMin()));
			itemList.add(Integer.toString(data.getMax()));
			itemList.add(data.getProcessName());

			// The inner array is stored as text, not as a nested array; for example type 1, min 0,
			// max 5 and name "a" become the outer element string ["1","0","5","a"].
			outerList.add(new JSONArray(itemList).toString());
		}

		JSONArray jsonArr = new JSONArray(outerList);

		return jsonArr.toString();
	}

	protected static ArrayList<ProcessData> toArrayList(String _jsonStr) {

		ArrayList<ProcessData> dataList = null;

		try {
			JSONArray array = new JSONArray(_jsonStr);

			int size = array.length();
			dataList = new ArrayList<ProcessData>(size);

			for (int i = 0; i < size; i++) {

				// getString returns the inner array's text, which has to be parsed again into a
				// JSONArray.
				JSONArray subArray = new JSONArray(array.getString(i));

				// [type, min, max, processName]
				int type = Integer.valueOf(subArray.getString(0));
				// The numbers come back as strings, so each one is parsed with Integer.valueOf.
				int min = Integer.valueOf(subArray.getString(1));
				int max = Integer.valueOf(subArray.getString(2));
				String processName = subArray.getString(3);

				ProcessData data = new ProcessData(processName, type, min, max);

				dataList.add(data);
			}

		} catch (JSONException e) {

			// Any JSON error drops the entries parsed so far and yields an empty list, so the
			// result is not null on this path.
			dataList = new ArrayList<ProcessData>(0);
		}

		return dataList;
	}
}
