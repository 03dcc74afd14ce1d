package com.wellalin.bleapp.objects;

/**
 * One entry of the firmware list: its version and the path of its file.
 */
public class FirmWareObject {

	private String version;
	private String fileUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
