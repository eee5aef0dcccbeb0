/*
 * A plain holder of public fields, filled by field name; it has no behaviour of its own.
 */
package com.letv.domain;

/**
 * The baby as the server's baby details carry it. It is read with a plain ObjectMapper, so the
 * fields are exactly the JSON keys the server sends (see JsonHelper's TAG_BABY_*); sex is 1 for a
 * boy and 2 for a girl, birthday is yyyy-MM-dd.
 */
public class LeBaby2 {
	public int id;
	public String macid;
	public String head;
	public String babyname;
	public int sex;
	public String birthday;
}
