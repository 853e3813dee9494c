/*
 * Builds a flat praise command of type praise and subcommand like from the two account strings,
 * adding the target's numeric user id.
 */
package com.obnelor.talklive.easylive.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞指令：from/to 为双方的账号（"id:name@server.domain"），userid 为被点赞的用户
 */
public class PraiseCommand {
    public static String build(String fromAccount, String toAccount) {
        try {
            // userid is the number before the first colon of toAccount, so 42:name@host gives 42.
            // A non-numeric prefix or a null account throws, and an empty string is returned.
            return new JSONObject().put("type", "praise").put("subcommand", "like")
                    .put("from", fromAccount).put("to", toAccount)
                    .put("userid", Integer.parseInt(toAccount.split(":")[0])).toString();
        } catch (JSONException | RuntimeException e) {
            return "";
        }
    }
}
