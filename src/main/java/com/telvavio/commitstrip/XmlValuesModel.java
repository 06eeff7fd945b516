/*
 * Holds one entry's title, link, image address and date as strings for ImageAdapter to display.
 * Every field starts as an empty string, not null, and each setter stores its argument as given.
 */
package com.telvavio.commitstrip;

public class XmlValuesModel {

	private String title, link, img, date;

	public XmlValuesModel() {
		title = "";
		link = "";
		img = "";
		date = "";
	}

	public void settitle(String _title) {
		title = _title;
	}

	public void setlink(String _link) {
		link = _link;
	}

	public void setimg(String _img) {
		img = _img;
	}

	public void setdate(String _date) {
		date = _date;
	}

	public String gettitle() {
		return title;
	}

	public String getlink() {
		return link;
	}

	public String getimg() {
		return img;
	}

	public String getdate() {
		return date;
	}
}
