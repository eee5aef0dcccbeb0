/*
 * Event carrying one boolean for player visibility, set in the constructor and read through
 * getVisibility.
 */
package com.letv.event;

public class OnPlayerVisibilityChangeEvent {

    private boolean Visibility;

    public OnPlayerVisibilityChangeEvent(boolean visibility) {

        this.Visibility = visibility;
    }

    public boolean getVisibility() {
        return Visibility;
    }
}
