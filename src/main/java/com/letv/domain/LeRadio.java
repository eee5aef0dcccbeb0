/*
 * Public fields filled by name from the radio JSON, with plain getters. Nothing is checked or
 * computed, so a key missing from the reply leaves its field at 0 or null.
 */
package com.letv.domain;

/**
 * One radio programme of the baby radio list; field names are the JSON keys.
 */
public class LeRadio {
	public int id;
	public String name;
	public String author;
	public String content;
	public String pic1;
	public String pic2;
	public int sumcount;
	public int sumhit;
	public int sumzan;
	public String type;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public int getSumcount() {
		return sumcount;
	}

	public int getSumhit() {
		return sumhit;
	}

	public int getSumzan() {
		return sumzan;
	}

	public String getType() {
		return type;
	}
}
