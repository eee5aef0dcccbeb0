/*
 * Public fields filled by name from a collection's JSON, with plain getters and no checks. A key
 * the reply lacks leaves its field at 0 or null. Together, agemin and agemax give the range of
 * ages the collection suits. No unit or range is checked for ctime, ctype or updatecount, so
 * callers must interpret them.
 */
package com.letv.domain;

/**
 * One cartoon collection suited to the baby's age; field names are the JSON keys.
 */
public class LeSuitForBaby {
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
	public long ctime;
	public int agemin;
	public int agemax;
	public int ctype;
	public int updatecount;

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

	public long getCtime() {
		return ctime;
	}

	public int getAgemin() {
		return agemin;
	}

	public int getAgemax() {
		return agemax;
	}

	public int getCtype() {
		return ctype;
	}

	public int getUpdatecount() {
		return updatecount;
	}
}
