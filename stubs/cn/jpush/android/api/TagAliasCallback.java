// Stand-in for the JPush push SDK (cn.jpush.android, not served): the alias/tag callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    /** responseCode 0 means success. */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
