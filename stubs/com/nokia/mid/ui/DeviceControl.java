/*
 * Stand-in for the Nokia UI class com.nokia.mid.ui.DeviceControl, which no registry serves. The
 * game only ever stops vibration and never starts it, so stopping has nothing to undo here.
 */
package com.nokia.mid.ui;

public final class DeviceControl {

    private DeviceControl() {
    }

    public static void stopVibra() {
    }
}
