// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): the database error its
// download manager declares. This replacement keeps downloads in memory and never throws it.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String detailMessage) {
        super(detailMessage);
    }
}
