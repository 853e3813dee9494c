/*
 * Holds the one shared ConfigEntry, a default entry at first. get and set lock the store, so
 * callers see the latest entry set.
 */
package app.http;

/** Holds the current ConfigEntry. */
public class ConfigStore {
    private ConfigEntry mEntry = new ConfigEntry();

    public synchronized ConfigEntry getEntry() {
        return mEntry;
    }

    public synchronized void setEntry(ConfigEntry entry) {
        mEntry = entry;
    }
}
