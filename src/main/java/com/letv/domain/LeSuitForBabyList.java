/*
 * Only data is mapped; it stays null when the reply carries no list.
 */
package com.letv.domain;

import java.util.List;

/**
 * One page of the cartoon collections suited to the baby (paging keys beside it are ignored).
 */
public class LeSuitForBabyList {
	public List<LeSuitForBaby> data;

	public List<LeSuitForBaby> getData() {
		return data;
	}
}
