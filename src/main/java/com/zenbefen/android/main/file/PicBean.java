package com.zenbefen.android.main.file;

/**
 * A server picture given as host + dir + filepath + filename (the user's avatar).
 */
public class PicBean {

	private String host;
	private String dir;
	private String filepath;
	private String filename;

	public void setHost(String host) {
		this.host = host;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * The full url: the four parts joined, a missing part counting as "".
	 */
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		// The parts are joined as given with no separators added, so each part must carry its own
		// slashes.
		for (String part : new String[]{host, dir, filepath, filename}) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.toString();
	}
}
