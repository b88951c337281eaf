/*
 * Describes a shortcut-key entry with a device name, version and folder plus a package and class
 * name, and converts lists of entries to and from a two-level JSON string. Each entry becomes a
 * five-string JSON array whose text is stored inside the outer array, in the order device name,
 * version, folder, package, class, and toArrayList reads the same positions back.
 */
package com.dalvilia.mcm.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShortkeyData {

	private String mDeviceName;
	private String mDeviceVersion;
	private String mDeviceFolder;
	private String mPackageName;
	private String mClassName;

	public ShortkeyData() {

		this("", "", "", "", "");
	}

	/**
	 * Sets only the device fields; package and class names stay null.
	 */
	public ShortkeyData(String _devName, String _devVer, String _devFolder) {

		mDeviceName = _devName;
		mDeviceVersion = _devVer;
		mDeviceFolder = _devFolder;
	}

	/**
	 * Sets only package and class; the three device fields stay null.
	 */
	public ShortkeyData(String _pkgName, String _clsName) {

		mPackageName = _pkgName;
		mClassName = _clsName;
	}

	public ShortkeyData(String _devName, String _devVer, String _devFolder,
			String _pkgName, String _clsName) {

		mDeviceName = _devName;
		mDeviceVersion = _devVer;
		mDeviceFolder = _devFolder;
		mPackageName = _pkgName;
		mClassName = _clsName;
	}

	protected void setDeviceName(String _devName) {

		mDeviceName = _devName;
	}

	/**
	 * Writes the single version field that getDeviceVersion returns.
	 */
	protected void setDeviceVerMin(String _devVer) {

		mDeviceVersion = _devVer;
	}

	protected void setDeviceFolder(String _devFolder) {

		mDeviceFolder = _devFolder;
	}
	
	protected void setPackageName(String _pkgName) {

		mPackageName = _pkgName;
	}
	
	protected void setClassName(String _clsName) {

		mClassName = _clsName;
	}

	public String getDeviceName() {

		return mDeviceName;
	}

	public String getDeviceVersion() {

		return mDeviceVersion;
	}

	public String getDeviceFolder() {

		return mDeviceFolder;
	}
	
	public String getPackageName() {

		return mPackageName;
	}

	public String getClassName() {

		return mClassName;
	}

	protected static String toJSONArray(ArrayList<ShortkeyData> _list) {

		ArrayList<String> outerList = new ArrayList<String>();

		int size = _list.size();
		for (int i = 0; i < size; i++) {

			ShortkeyData data = _list.get(i);
			ArrayList<String> itemList = new ArrayList<String>();

			itemList.add(data.getDeviceName());
			itemList.add(data.getDeviceVersion());
			itemList.add(data.getDeviceFolder());
			itemList.add(data.getPackageName());
			itemList.add(data.getClassName());

			// For example, device "d", version "1", folder "f", package "p" and class "c" become
			// the outer element string ["d","1","f","p","c"].
			outerList.add(new JSONArray(itemList).toString());
		}

		JSONArray jsonArr = new JSONArray(outerList);

		return jsonArr.toString();
	}

	protected static ArrayList<ShortkeyData> toArrayList(String _jsonStr) {

		ArrayList<ShortkeyData> dataList = null;

		try {
			JSONArray array = new JSONArray(_jsonStr);

			int size = array.length();
			dataList = new ArrayList<ShortkeyData>(size);

			for (int i = 0; i < size; i++) {

				// Each element is itself JSON text and is parsed a second time to reach the five
				// fields.
				JSONArray subArray = new JSONArray(array.getString(i));

				// [deviceName, deviceVersion, deviceFolder, packageName, className]
				String deviceName = subArray
						.getString(0);
				String deviceVersion = subArray
						.getString(1);
				String deviceFolder = subArray
						.getString(2);
				
				String packageName = subArray.getString(3);
				String className = subArray.getString(4);

				ShortkeyData data = new ShortkeyData(deviceName, deviceVersion,
						deviceFolder, packageName, className);

				dataList.add(data);
			}

		} catch (JSONException e) {

			// A JSON error discards any entries already read and returns an empty list instead of
			// null.
			dataList = new ArrayList<ShortkeyData>(0);
		}

		return dataList;
	}
}
