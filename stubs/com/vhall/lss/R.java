// Stand-in for the VHall SDK's resources (not served): the one id the app reads, pointed at the app's own.
package com.vhall.lss;

public final class R {
    public static final class id {
        public static final int title = com.ralrano.phone.R.id.title;
    }
}
