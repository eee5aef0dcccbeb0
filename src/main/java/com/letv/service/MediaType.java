/*
 * Used both for tagging incoming reports and for the player window, so renaming a constant affects
 * both.
 */
package com.letv.service;

/**
 * The kind of media a device report is about: the report's "type" (cartoon is a Collection,
 * radio a Radio, another type OtherType, no type NoType), or what the player window shows.
 */
public enum MediaType {
	Collection, Radio, Narrative, StoryBook, Image, Video, NoType, OtherType, None
}
