package com.android.letv.browser.upgrade;

/**
 * The upgrade service's answer (getUpgradeProfile): command 0 none, 1 optional, 2 forced; the
 * newest version, its note and the address of its package.
 */
public class UpdateData {
	private int command;
	private String version;
	private String note;
	private String url;

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
