package com.letv.db;

/**
 * Holds one public, mutable string, target, and nothing else.
 */
public class Token {
	public String target;
}
