// Stand-in for the VHall SDK's resources (not served): the one id the app reads, pointed at the app's own.
package com.vhall.vod;

public final class R {
    public static final class id {
        public static final int content = com.ralrano.phone.R.id.content;
    }
}
