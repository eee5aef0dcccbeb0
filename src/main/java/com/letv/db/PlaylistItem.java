/*
 * Holds one playlist entry as a Serializable bean whose public fields are also reachable through
 * matching getters and setters; no method checks or derives any value.
 */
package com.letv.db;

import java.io.Serializable;

public class PlaylistItem implements Serializable {
	
	public int EpisodeId;
	public String AddedTime;
	public String SubTitle;
	public int Order;
	public String TimeRange;
	
	public String CollectionTitle;
	
	public int getEpisodeId() {
		return EpisodeId;
	}
	public void setEpisodeId(int episodeId) {
		EpisodeId = episodeId;
	}
	
	public String getAddedTime() {
		return AddedTime;
	}
	public void setAddedTime(String addedTime) {
		AddedTime = addedTime;
	}
	public String getSubTitle() {
		return SubTitle;
	}
	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}
	public int getOrder() {
		return Order;
	}
	public void setOrder(int order) {
		Order = order;
	}
	public String getTimeRange() {
		return TimeRange;
	}
	public void setTimeRange(String timeRange) {
		TimeRange = timeRange;
	}
	public String getCollectionTitle() {
		return CollectionTitle;
	}
	public void setCollectionTitle(String collectionTitle) {
		CollectionTitle = collectionTitle;
	}
	
	@Override
	public String toString() {
		// The string has no separator between EpisodeId and AddedTime, or between Order and
		// TimeRange: EpisodeId 7, AddedTime "x", Order 2 and TimeRange "r" give "7x ... 2r". A
		// null string prints as "null".
		return EpisodeId + AddedTime + " " + CollectionTitle + " " + SubTitle + " " + Order + TimeRange;
	}
}
