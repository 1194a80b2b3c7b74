package com.cyridor.app.base;

/**
 * What this app allows with the locations it shows: renaming them, and renaming them without the warning that the name
 * replaces the address.
 */
public class AppInfo {
    public boolean getEditableLocationName() {
        return true;
    }

    public boolean getEditableLocationNameOrLocal() {
        return false;
    }
}
