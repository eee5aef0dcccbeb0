/*
 * Declares an empty class with no members or behaviour.
 */
package com.letv.activity;

public class ShowVideoActivity {
}
