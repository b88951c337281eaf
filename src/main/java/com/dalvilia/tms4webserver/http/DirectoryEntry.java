/*
 * Plain mutable holder for a file name, a file path and an int size, each set and read through its
 * own setter and getter.
 */
package com.dalvilia.tms4webserver.http;

public class DirectoryEntry {
	private String fileName;
	private String filePath;
	private int size;

	public String getFilePath() {
		return filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getSize() {
		return this.size;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return this.fileName;
	}

}
