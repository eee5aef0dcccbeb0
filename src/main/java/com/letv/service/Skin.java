/*
 * The three appearances the floating player window can take.
 */
package com.letv.service;

/**
 * The look of the floating player window: low battery, normal, or the device offline.
 */
public enum Skin {
	LowBattery, Normal, Offline
}
