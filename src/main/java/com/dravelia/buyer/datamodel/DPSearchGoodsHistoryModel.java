/*
 * Serializable record of one saved search: an id, the search text, an integer search type and a
 * long save time. It has no logic beyond getters and setters.
 */
package com.dravelia.buyer.datamodel;

import java.io.Serializable;

public class DPSearchGoodsHistoryModel implements Serializable{
	private int id;
	private String content;
	private int searchType;
	private long saveTime;
	
	public String getContent() {
		return content;
	}
	public int getId() {
		return id;
	}
	public long getSaveTime() {
		return saveTime;
	}
	public int getSearchType() {
		return searchType;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
}
