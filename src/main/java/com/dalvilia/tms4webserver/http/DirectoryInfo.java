/*
 * Turns the server's JSON directory reply into DirectoryEntry objects, one for each array element
 * and in array order, and hands them out through getEntries.
 */
package com.dalvilia.tms4webserver.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A directory listing from the server: {"entries":[{"fileName","filePath","size"}, ...]}.
 */
public class DirectoryInfo {
	private final List<DirectoryEntry> entries = new ArrayList<DirectoryEntry>();

	/**
	 * Null when the reply holds no entries.
	 */
	public static DirectoryInfo fromJson(JSONObject json) {
		JSONArray array = json.optJSONArray("entries");
		// A missing "entries" key and an empty array both give null rather than an empty
		// DirectoryInfo, so callers must check for null.
		if (array == null || array.length() == 0) {
			return null;
		}
		DirectoryInfo info = new DirectoryInfo();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			DirectoryEntry entry = new DirectoryEntry();
			// A missing name or path becomes null through the explicit fallback, and a missing
			// size becomes 0 through optInt's default.
			entry.setFileName(item.optString("fileName", null));
			entry.setFilePath(item.optString("filePath", null));
			entry.setSize(item.optInt("size"));
			info.entries.add(entry);
		}
		return info;
	}

	public List<DirectoryEntry> getEntries() {
		// Hands back the field itself, so changes a caller makes to the list show in this object.
		return entries;
	}
}
