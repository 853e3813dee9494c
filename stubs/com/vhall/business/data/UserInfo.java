// Stand-in for the VHall live SDK (not served): the signed-in VHall user.
package com.vhall.business.data;

public class UserInfo {
    public String user_id;
    public String account;
    public String nick_name;
    public String avatar;
}
