/*
 * Declares an empty public class with no fields or methods.
 */
package com.letv.activity;

public class VoiceCallActivity {
}
