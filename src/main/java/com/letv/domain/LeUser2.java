/*
 * Public fields only, with no behaviour; a key missing from the decrypted JSON leaves its field at
 * 0 or null.
 */
package com.letv.domain;

/**
 * The account the login reply carries (decrypted from the reply's data). Field names are the
 * JSON keys: the session number (sno), the bound device's mac, the parent and the baby.
 */
public class LeUser2 {
	public String sno;
	public String mac;
	public String telephone;
	public int parent_id;
	public String nickname;
	public String callname;
	public String head;
	public int baby_id;
	public String babyname;
	public int sex;
	public String birthday;
}
