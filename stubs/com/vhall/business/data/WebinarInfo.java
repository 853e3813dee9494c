// Stand-in for the VHall live SDK (not served): what the SDK knows of one webinar (room).
package com.vhall.business.data;

import java.io.Serializable;

public class WebinarInfo implements Serializable {
    public String webinar_id;
    public String join_id;
    public String vss_token;
    public String vss_room_id;
}
