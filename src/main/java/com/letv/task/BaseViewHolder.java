/*
 * Public fields a row's holder carries: its KenBurnsView thumbnail and its list position.
 */
package com.letv.task;

import com.letv.view.KenBurnsView;

/**
 * Fields every list row holder shares: the row's thumbnail and the position it was made for.
 */
public class BaseViewHolder {
	public KenBurnsView Thumbnail;
	public int Position;
}
