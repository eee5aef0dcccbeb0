/*
 * total is taken from the reply as it stands and is never compared with data's size; data stays
 * null if nothing fills it.
 */
package com.letv.domain;

import java.util.List;

/**
 * The baby radio list: how many programmes there are and the programmes.
 */
public class LeRadioList {
	public int total;
	public List<LeRadio> data;

	public int getTotal() {
		return total;
	}

	public List<LeRadio> getData() {
		return data;
	}
}
