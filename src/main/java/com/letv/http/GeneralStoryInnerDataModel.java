/*
 * The fields have no accessors, so they are read and written only by reflection, as Gson does,
 * under these exact names.
 */
package com.letv.http;

/**
 * One story. Field names are the JSON keys the story adapters read back after TellStoryActivity
 * turns these into JSON again; lines is the lyric as JSON text and the pictures are relative
 * paths.
 */
public class GeneralStoryInnerDataModel {
	private int id;
	private String name;
	private int reslen;
	private String url;
	private int sort;
	private String lines;
	private String pic1;
	private String pic2;
	private String type;

}
