// Stand-in for the VHall UI library (not served): the parameters of a watch or broadcast screen.
package com.vhall.uilibs;

import java.io.Serializable;

public class Param implements Serializable {
    public String watchId;
    public String webinar_id;
    public String key;
    public int bufferSecond;
    public String broId;
    public String broToken;
    public String broName;
    public int pixel_type;
    public int videoBitrate;
    public int videoFrameRate;
    public int screenOri;
    public String vssToken;
    public String vssRoomId;
    public String join_id;
}
