// Stand-in for the VHall UI library's resources (not served): the app has no transparent colour of its own,
// so the platform's is used.
package com.vhall.uilibs;

public final class R {
    public static final class color {
        public static final int transparent = android.R.color.transparent;
    }
}
