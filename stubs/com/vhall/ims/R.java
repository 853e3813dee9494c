// Stand-in for the VHall SDK's resources (not served): the one name the app reads, pointed at the app's own.
package com.vhall.ims;

public final class R {
    public static final class string {
        public static final int app_name = com.ralrano.phone.R.string.app_name;
    }
}
