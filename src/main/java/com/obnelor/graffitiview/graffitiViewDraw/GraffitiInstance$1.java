package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.StreamReader;
import com.obnelor.graffitiview.util.crypto.DesCipher;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

class GraffitiInstance$1 implements Runnable {
    final  GraffitiInstance instance;
    final  String roomInfo;
    GraffitiInstance$1( GraffitiInstance graffitiInstance,  String roomInfo) {
        this.instance = graffitiInstance;
        this.roomInfo = roomInfo;
    }

    public void run() {
        try {
            HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(ServerConfig.getApiUrl()).openConnection();
            httpUrlConnection.setRequestMethod("POST");
            String params = "UA=" + URLEncoder.encode("Android","UTF-8") + "&Version=" + URLEncoder.encode("2.2", "UTF-8") + "&VerificationKey=" + URLEncoder.encode(DesCipher.encryptWithDeviceId(ServerConfig.deviceId), "UTF-8");
            httpUrlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            httpUrlConnection.setRequestProperty("Content-Length", "" + params.length());
            httpUrlConnection.setDoOutput(true);
            // the verification key is left out of the log
            Logger.errorTagged("request", params.substring(0, params.indexOf("&VerificationKey=")));
            OutputStream outputStream = httpUrlConnection.getOutputStream();
            outputStream.write(params.getBytes());
            if (httpUrlConnection.getResponseCode() == 200) {
                String countryCode  = StreamReader.readAll(httpUrlConnection.getInputStream());
                Logger.errorTagged("whiteboardserver",countryCode);
                String docServer;
                String countryStr  = new JSONObject(countryCode).getString("CountryCode");
                if(countryStr.equals("CN")){
                    ServerConfig.setBaseUrl("http://203.0.113.1");
                    docServer = "http://203.0.113.1:8081/";
                } else {
                    ServerConfig.setBaseUrl("http://203.0.113.2");
                    docServer = "http://203.0.113.2:8081/";
                }
                ServerConfig.setDocServer(docServer);
            }
            instance.parsingRoomInfo(roomInfo);
        } catch (Exception e) {
            e.printStackTrace();
            instance.parsingRoomInfo(roomInfo);
        }
    }
}
