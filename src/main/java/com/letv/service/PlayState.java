/*
 * Receivers rebuild the state from the ordinal in the broadcast, so reordering or inserting
 * constants changes which state a sent number decodes to.
 */
package com.letv.service;

/**
 * What the device is doing with its media, as the socket reports it ("playing", "pause", "stop";
 * anything else is None). Offline and NoResource are set by the player window itself. The
 * ordinal travels in the "PlayState" extra of the state-changed broadcasts.
 */
public enum PlayState {
	Playing, Pause, Stop, Offline, NoResource, None
}
