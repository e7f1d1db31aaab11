package com.quarario.bean;

/**
 * A folder of pictures on the device: its path, first picture, picture count, and its name (the
 * last part of the path, set with the path).
 */
public class ImageFloder {

	private String dir;

	private String firstImagePath;

	private String name;

	private int count;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
		this.name = dir.substring(dir.lastIndexOf("/") + 1);
	}

	public String getFirstImagePath() {
		return firstImagePath;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
