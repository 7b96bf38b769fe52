/*
 * A mutable holder for one item's text fields plus a selection flag, with a getter and a setter
 * for each of its ten fields and no validation or cross-field rules. toString yields just the
 * name.
 */
package com.quavitec.bluetooth;

public class SongInfo {

	private String title;
	private String artist;
	private String name;
	private String path;
	private String url;
	private String description;
	private String hash;
	/**
	 * Starts false for a new instance until setSelected changes it. The getter is isSelected, not
	 * getSelected.
	 */
	private boolean selected;
	private String folder;
	private String fileName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getHash() {
		return hash;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	@Override
	public String toString() {
		// Concatenating with the empty string means a null name yields the text null instead of
		// throwing.
		return "" + name;
	}
}
