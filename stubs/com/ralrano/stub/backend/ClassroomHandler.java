// Stand-in backend: the live classroom's HTTP endpoints (the room-entry form of the live service, and the classroom SDK's live/ calls: server info, timestamp, offline messages, channel and record keys,
// remarks) and the doc server's courseware pages. Rooms come from stubs/data/classroom.json; the IM server address is
// the running IM stand-in's.
package com.ralrano.stub.backend;

import com.ralrano.stub.im.ImServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ClassroomHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (req.is("POST", "room/enterroom")) {
            return enterRoom(req.json(), store);
        }
        if (req.is("POST", "live/GetServerInfo")) {
            // CountryCode "" is the branch the SDK compares against; type 1 serves rooms 1-2, type 3 room 3
            String ip = ImServer.start().address();
            JSONArray list = new JSONArray()
                    .put(new JSONObject().put("IP", ip).put("Priority", 1).put("Type", 1))
                    .put(new JSONObject().put("IP", ip).put("Priority", 1).put("Type", 3));
            return Response.ok(new JSONObject().put("Result", true).put("CountryCode", "")
                    .put("IMIPList", new JSONObject().put("CN", list).put("EN", list)));
        }
        if (req.is("GET", "(?:doc/)?(.+)/(\\d+)\\.jpg")) {
            // a page <FileDir>/<n>.jpg of a room's file (doc server, with or without its doc/ prefix): a blank page
            int page = Integer.parseInt(req.group(2));
            JSONArray rooms = store.table("classroom_rooms");
            for (int i = 0; i < rooms.length(); i++) {
                JSONArray files = rooms.getJSONObject(i).optJSONArray("FileInfo");
                for (int j = 0; files != null && j < files.length(); j++) {
                    JSONObject file = files.getJSONObject(j);
                    if (file.optString("FileDir").equals(req.group(1)) && page >= 1 && page <= Integer.parseInt(file.optString("PageNums", "0"))) {
                        return new Response(200, blankPage(), "image/jpeg");
                    }
                }
            }
            return Response.error(404, "no such page");
        }
        if (req.is("POST", "live/get_timestamp")) {
            return Response.ok(new JSONObject().put("Result", "true").put("Unix", String.valueOf(now())));
        }
        if (req.is("POST", "live/get_im_offlinemessage")) {
            JSONObject f = req.json();
            int room = Integer.parseInt(f.optString("RoomID", "0"));
            int pageNow = Math.max(1, Integer.parseInt(f.optString("PageNow", "1")));
            int pageSize = Integer.parseInt(f.optString("PageSize", "10"));
            List<String> chats = ImServer.start().chats(room);
            // newest first, paged; each page is returned oldest first
            JSONArray page = new JSONArray();
            int end = chats.size() - (pageNow - 1) * pageSize;
            for (int i = Math.max(0, end - pageSize); i < end; i++) {
                JSONObject body = new JSONObject(chats.get(i)).getJSONObject("message").getJSONObject("body");
                page.put(new JSONObject().put("DateTime", body.optString("time"))
                        .put("UserName", body.optString("user")).put("UserType", body.optInt("usertype"))
                        .put("MessageText", Base64.getEncoder().encodeToString(chats.get(i).getBytes(StandardCharsets.UTF_8))));
            }
            return Response.ok(new JSONObject().put("Result", true).put("code", "0").put("Message", page));
        }
        if (req.is("POST", "live/agent_get_enterroom_command")) {
            return Response.ok(new JSONObject().put("Result", false).put("code", "404"));
        }
        if (req.is("POST", "live/GetChannelKey") || req.is("POST", "live/GetRecordKey")) {
            JSONObject f = req.json();
            if (store.find("classroom_rooms", "RoomID", f.optString("RoomID")) == null) {
                return Response.ok(new JSONObject().put("Status", "NO"));
            }
            return Response.ok(new JSONObject().put("Status", "OK").put("Body", ""));
        }
        if (req.is("POST", "live/(StartRecording|StopRecording)")) {
            return Response.ok(new JSONObject().put("Status", "OK"));
        }
        if (req.is("POST", "live/GetRemarks")) {
            JSONObject room = store.find("classroom_rooms", "RoomID", req.json().optString("RoomID"));
            if (room == null) return Response.ok(new JSONObject().put("status", 0).put("message", "no such room"));
            return Response.ok(new JSONObject().put("status", 1).put("BoardUrl", room.optString("Remarks"))
                    .put("BoardId", room.optInt("RoomID")));
        }
        return null;
    }

    /** Checks the key the app fetched and answers {"url": scheme://base64(EnterRoom voucher)}. */
    private static Response enterRoom(JSONObject form, Store store) throws Exception {
        // the key comes from livecourse/key/ (answered by the task area's handler)
        if (form.optString("Key").isEmpty()) return Response.error(403, "no key");
        JSONObject room = store.find("classroom_rooms", "RoomID", form.optString("RoomID"));
        if (room == null) return Response.error(404, "no such room");
        JSONObject voucher = new JSONObject()
                .put("Command", "EnterRoom")
                .put("UserID", Integer.parseInt(form.getString("UserID")))
                .put("UserName", form.optString("UserName"))
                .put("UserType", Integer.parseInt(form.optString("UserType", "2")))
                .put("Timestamp", now())
                .put("IMToken", UUID.randomUUID().toString())
                .put("RoomInfo", new JSONObject()
                        .put("HostID", room.getInt("HostID"))
                        .put("RoomType", Integer.parseInt(form.optString("RoomType", room.optString("RoomType", "3"))))
                        .put("RoomID", room.getInt("RoomID"))
                        .put("RoomName", form.optString("RoomTitle", room.optString("RoomName")))
                        .put("NeedPassword", room.optBoolean("NeedPassword"))
                        .put("Password", room.optString("Password")))
                .put("FileInfo", room.optJSONArray("FileInfo") == null ? new JSONArray() : room.getJSONArray("FileInfo"))
                .put("HtmlFileInfo", new JSONArray());
        String url = "eclass://" + Base64.getEncoder().encodeToString(voucher.toString().getBytes(StandardCharsets.UTF_8));
        return Response.ok(new JSONObject().put("url", url));
    }

    /** A white 400x300 JPEG. */
    private static byte[] blankPage() throws Exception {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) image.setRGB(x, y, 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
