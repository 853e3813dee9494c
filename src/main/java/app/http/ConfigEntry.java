package app.http;

import java.util.HashMap;
import java.util.Map;

/** Settings from the server: the report sampling rate (percent) per result code. */
public class ConfigEntry {
    public Map<Integer, Byte> sampleRates = new HashMap<Integer, Byte>();
    public int defaultSampleRate = 100;
}
