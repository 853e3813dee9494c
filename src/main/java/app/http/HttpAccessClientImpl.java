/*
 * Sends a POST for a request to a list of candidate addresses, one attempt at a time, and returns
 * the outcome as an HttpResult with a numeric result code. buildRequest parses a URL and body into
 * an HttpRequest. doRequest stamps the start time and runs executeRequest. executeRequest picks an
 * address per attempt, builds the target URL and headers, follows redirects and sends through one
 * lazily built, shared DefaultHttpClient. After each attempt it fills a StatRecord and hands it to
 * a ReportTask on a new thread. That task may resolve the host, record APN use time, sample by
 * result code and send a ReportData, reading the config field that executeRequest sets.
 */
package app.http;

import android.os.SystemClock;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MalformedChunkCodingException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpAccessClientImpl implements HttpAccessClient {
  /**
   * Set from ConfigManager by each executeRequest call that gets past the network check, and read
   * later by ReportTask threads through their owner; while it is null, ReportTask applies no
   * sampling and reports every record flagged for reporting.
   */
  private ConfigStore config;
  private Byte sampleRate;
  /**
   * Shared by every instance; built on the first createHttpClient call and returned unchanged by
   * all later calls.
   */
  private static DefaultHttpClient httpClient;

  /**
   * Synchronized so concurrent first calls build a single client. The timeouts only take effect on
   * the call that builds it; later calls with other values get the existing client with its first
   * timeouts.
   */
  private static synchronized DefaultHttpClient createHttpClient(int connectTimeout, int readTimeout) {
    if(HttpAccessClientImpl.httpClient == null) {
      Logger.debug("HttpAccessClientImpl", "try createHttpClient... connectTimeout:" + connectTimeout + ",readTimeout:"
          + readTimeout);
      BasicHttpParams params = new BasicHttpParams();
      // Pool limits: 100 connections in total and 30 per route; waiting for a free pooled
      // connection gives up after 2000 ms.
      ConnManagerParams.setMaxTotalConnections(params, 100);
      ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(30));
      ConnManagerParams.setTimeout(params, 2000L);

      HttpProtocolParams.setUseExpectContinue(params, false); // no Expect: 100-continue
      HttpClientParams.setRedirecting(params, false); // no redirect
      HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
      HttpConnectionParams.setSoTimeout(params, readTimeout);
      HttpConnectionParams.setSocketBufferSize(params, 8192);

      httpClient = new DefaultHttpClient(params);

      // A failure while setting the keep-alive strategy is ignored, and the client keeps its
      // default strategy.
      try {
        httpClient.setKeepAliveStrategy(new KeepAliveStrategy());
      }
      catch(Throwable e) {
      }

      // Zero library retries, so a failed send is never resent by HttpClient; every further try
      // comes from the loop in executeRequest.
      httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));

      NetworkUtils.configureClient(httpClient);
    }

    return httpClient;
  }

  /**
   * Does nothing for a null record. It saves a use time keyed by APN name, host and address, then
   * commits; an empty or "unknown" APN name only logs a warning.
   */
  public static void updateApnUseTime(StatRecord record) {
    if(record != null) {
      ApnStorage apnStorage = ApnStorage.getInstance();
      String host = record.host;
      HostAddress hostAddr = record.accessAddress;
      String apnName = NetworkUtils.getApnName();
      if(!TextUtils.isEmpty(apnName) && (!"unknown".equals(apnName))) {
        apnStorage.db.saveUseTime(apnName, host, hostAddr.getAddress());
        apnStorage.commit(true);
        Logger.info("AccessSchedulerStorageManager", "updateApnUseTime... apnName:" + apnName);
      }
      else {
        Logger.warn("AccessSchedulerStorageManager", "updateApnUserTime... failed with apnName:" + apnName);
      }
    }
  }

  @Override
  public final HttpRequest buildRequest(String url, byte[] data) throws RequestException {
    return newRequest(url, data);
  }

  /**
   * Normalizes and parses the URL. The host, port and file come from the parsed form, while the
   * secure flag and the stored url come from the string as given. A malformed URL becomes a
   * RequestException whose message carries that URL.
   */
  private static HttpRequest newRequest(String url, byte[] data) throws RequestException {
    HttpRequest request = null;

    try {
      URL urlObj = new URL(UrlUtils.normalize(url));
      // URL.getPort returns -1 when the URL names no port, so the single-port array can hold -1.
      int urlPort = urlObj.getPort();
      request = new HttpRequest(urlObj.getHost(), new int[] {urlPort});
      if(!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("https://")) {
        request.secure = true;
      }

      // getFile keeps the query, e.g. "/x?y=1".
      request.path = urlObj.getFile();
      request.body = data;
      request.url = url;
    }
    catch(MalformedURLException e) {
      e.printStackTrace();
      throw new RequestException("url format error:" + url);
    }

    return request;
  }

  @Override
  public final HttpResult doRequest(HttpRequest request) {
    Logger.info("HttpAccessClientImpl", "doRequest...");
    request.startTime = SystemClock.elapsedRealtime();
    HttpResult result = null;

    try {
      result = executeRequest(request);
    }
    catch(Exception e) {
      result = new HttpResult();
      result.resultCode = -19;
    }

    return result;
  }

  /**
   * Returns early on no network, on success, on a buffer OutOfMemoryError, on a redirect that may
   * not be followed, and on -17. Otherwise it returns the result of the last attempt once the
   * retries run out. Each early return inside the try still runs the finally block, so that
   * attempt is counted and reported.
   */
  private HttpResult executeRequest(HttpRequest request) {
    HttpResult result = new HttpResult();

    // With no network, one record with code -4 is reported, and the config is not refreshed.
    if(!NetworkUtils.isNetworkAvailable()) {
      result.resultCode = -4;
      StatRecord record = new StatRecord();
      record.url = request.url;
      record.errorMsg = "Network unable before do request";
      record.resultCode = -4;
      new Thread(new ReportTask(record)).start();
      return result;
    }

    // Refreshed before any ReportTask from this call starts, so their sampling uses this config.
    config = ConfigManager.getConfigStore();

    AccessResolver resolver = new AccessResolver(request);
    TimeoutConfig timeoutModel = new TimeoutConfig(NetworkUtils.getNetworkType());
    List accessList = resolver.getHostList();
    HostAddress lastAccessIP = resolver.getLastAccess();

    Logger.debug("HttpAccessClientImpl", "accessList:" + accessList + ",lastAccessIP:" + lastAccessIP);
    // A non-empty url is a redirect location still to follow; the next round sends to it instead
    // of building an address URL.
    String url = "";
    boolean isJumped = false;
    // Counts consecutive redirects followed without moving on to the next retry.
    int jumpCnt = 0;
    String contentType = "";
    boolean isFinish = false;
    int retry = 0;
    int hostCnt = accessList.size();
    int lastIndex = hostCnt - 1;
    String hostParam = resolver.getAccessHost();

    // Up to maxRetry + 1 counted attempts, e.g. maxRetry 2 gives retry 0, 1 and 2; followed
    // redirects do not advance retry (see finally).
    while(retry <= request.maxRetry && !isFinish) {
      long requestTime = SystemClock.elapsedRealtime();
      result = new HttpResult();
      StatRecord statRecord = new StatRecord();
      statRecord.accessHost = hostParam;
      statRecord.lastAddress = lastAccessIP;
      boolean lastTry = false;

      if(retry == request.maxRetry) {
        lastTry = true;
      }

      try {
        HostAddress accessIP;
        StringBuilder statUrlBuilder;
        int index;

        // Cycles through the list: with 3 hosts, retry 0, 1, 2, 3 gives index 0, 1, 2, 0. Only
        // entries before the last add Host and x-tx-host to the request. Those headers stay on the
        // request for every later attempt, including one that uses the last entry.
        index = retry % hostCnt;

        if(index < lastIndex) {
          statRecord.resolved = true;
          request.addHeader("Host", request.onlineHost);
          request.addHeader("x-tx-host", request.onlineHost);
        }

        accessIP = (HostAddress)accessList.get(index);
        statRecord.accessAddress = accessIP;
        statRecord.host = request.host;
        statRecord.secure = request.secure;
        statRecord.maxRetry = request.maxRetry;

        long now = SystemClock.elapsedRealtime();
        // Once the whole request has run longer than slowThreshold, the last host is used and this
        // attempt is made the final one; a redirect it gets is still followed.
        if(now - request.startTime > (long)request.slowThreshold) {
          accessIP = (HostAddress)accessList.get(accessList.size() - 1);
          isFinish = true;
          statRecord.slow = true;
          statRecord.accessAddress = accessIP;
          statRecord.resolved = false;
        }

        String statUrl;
        if(!TextUtils.isEmpty(url)) {
          // follow the jump url received in the previous round
          statUrl = url;
          statRecord.jumpUrl = statUrl;
          // Cleared so the next round builds an address URL again, unless this attempt gets a new
          // redirect.
          url = null;
        }
        else {
          statUrlBuilder = new StringBuilder();
          if(!request.secure) {
            String httpBase;
            if(accessIP.port != -1) {
              httpBase = "http://" + accessIP.ip + ":" + accessIP.port;
            }
            else {
              httpBase = "http://" + accessIP.ip;
            }

            statUrlBuilder.append(httpBase);
          }
          else {
            String httpsBase;
            if(accessIP.port != -1) {
              httpsBase = "https://" + accessIP.ip + ":" + accessIP.port;
            }
            else {
              httpsBase = "https://" + accessIP.ip;
            }

            statUrlBuilder.append(httpsBase);
          }

          String path = request.path;
          // An empty path leaves just the scheme and address.
          if(!TextUtils.isEmpty(path)) {
            String pathPart;
            if(path.startsWith("/")) {
              pathPart = path;
            }
            else {
              pathPart = "/" + path;
            }

            statUrlBuilder.append(pathPart);
          }

          statUrl = statUrlBuilder.toString();
          statRecord.url = statUrl;
        }

        Logger.debug("HttpAccessClientImpl", "retry:" + retry + ",url:" + statUrl + ",isJump:" + isJumped + ",accessIP:"
            + accessIP);

        HttpPost post = new HttpPost(statUrl);
        // A snapshot of the request headers. The Halley-sdk header added below goes in after this
        // copy, so the value built in attempt 0 ("...-0") is first sent with attempt 1.
        HashMap headerMap = new HashMap();
        headerMap.putAll(request.headers);

        // With no headers and no redirect yet, nothing is copied. isJumped is never cleared, so
        // after the first redirect every later attempt takes the jumped branch. There the Host
        // header a resolved attempt added is dropped, so the client sends the host of the URL
        // being sent, and X-Online-Host is that host too.
        if(headerMap.size() <= 0 || isJumped) {
          if(isJumped) {
            Iterator keySet = headerMap.keySet().iterator();
            String key;

            while(keySet.hasNext()) {
              key = (String)keySet.next();
              post.setHeader(key, (String)headerMap.get(key));
            }
            // Drops any Host copied from the request headers.
            post.removeHeaders("Host");

            if(NetworkUtils.onlineHostEnabled) {
              String host = UrlUtils.extractHost(statUrl);
              post.setHeader("X-Online-Host", host);
            }
          }
        }
        else {
          Iterator itr = headerMap.keySet().iterator();

          while(itr.hasNext()) {
            String itemKey = (String)itr.next();
            post.setHeader(itemKey, (String)headerMap.get(itemKey));
          }

          // In this branch X-Online-Host carries the request's onlineHost, not the address in the
          // URL.
          if(NetworkUtils.onlineHostEnabled) {
            post.setHeader("X-Online-Host", request.onlineHost);
          }

          request.addHeader("Halley-sdk", "sdk:" + DeviceInfo.getSdkVersion() + "key:" + request.key + "-" + retry);
        }

        // A null or empty body sends the POST without an entity.
        if(request.body != null && request.body.length > 0) {
          HttpEntity entity = new ByteArrayEntity(request.body);
          post.setEntity(entity);
        }

        Logger.debug("HttpAccessClientImpl", "try createHttpClient... connectTimeout:" + request.connectTimeout + ",readTimeout:" + request.readTimeout);
        // The network-type model gives seconds, converted here to milliseconds; this overwrites
        // any timeouts on the request, and the log above shows the values from before.
        request.setConnectTimeout(timeoutModel.connectTimeoutSec * 1000);
        request.setReadTimeout(timeoutModel.readTimeoutSec * 1000);

        DefaultHttpClient httpClientObj = createHttpClient(request.connectTimeout, request.readTimeout);
        long connectStart = SystemClock.elapsedRealtime();
        HttpResponse response = httpClientObj.execute(post);
        // Times the whole execute call, so it includes sending the body and waiting for the
        // response head, not only the connect.
        result.connectTime = (int)(SystemClock.elapsedRealtime() - connectStart);
        Logger.debug("HttpAccessClientImpl", "connectTime:" + result.connectTime);
        int httpStatus = response.getStatusLine().getStatusCode();
        result.response = response;

        // Kept across attempts, so the last Content-Type seen is the one reported.
        if(response != null && response.getFirstHeader("Content-Type") != null) {
          contentType = response.getFirstHeader("Content-Type").getValue();
        }

        statRecord.connectTime = result.connectTime;

        if(httpStatus == HttpStatus.SC_OK) {
          InputStream instream = response.getEntity().getContent();
          // once the body stream is obtained this attempt is reported as final
          lastTry = true;

          // With useBuffer the body is read into memory; without it the stream is left open in
          // result.response for the caller to read.
          if(request.useBuffer) {
            byte tempBuff[];
            int bufferSize = request.bufferSize;

            try {
              // If the buffer cannot be allocated, the attempt ends with -8 and the stream is
              // closed.
              tempBuff = new byte[bufferSize];
            }
            catch(OutOfMemoryError e) {
              e.printStackTrace();
              try {
                instream.close();
              }
              catch(Exception e1) {
                e1.printStackTrace();
              }

              result.resultCode = -8;
              statRecord.errorMsg = "OutOfMemory buffSize:" + bufferSize;
              statRecord.responseLength = bufferSize;
              return result;
            }

            byte readBuff[] = tempBuff;
            int readLen = 0;
            long readStart = SystemClock.elapsedRealtime();

            // Reads until the buffer is full or the stream ends. A body of exactly bufferSize
            // bytes fills the buffer, e.g. 4096 of 4096, and is handled below as too long (-1).
            do {
              if(readLen >= bufferSize) {
                break;
              }

              int len = bufferSize - readLen;
              int iRead = instream.read(readBuff, readLen, len);
              if(iRead == -1) {
                break;
              }

              readLen += iRead;
            }
            while(true);

            result.readTime = (int)(SystemClock.elapsedRealtime() - readStart);
            statRecord.readTime = result.readTime;

            // Reported length comes from Content-Length when present, otherwise from the bytes
            // actually read.
            if(response != null && response.getFirstHeader("Content-Length") != null) {
              String contentLen = response.getFirstHeader("Content-Length").getValue();
              if(!TextUtils.isEmpty(contentLen)) {
                statRecord.responseLength = Long.valueOf(contentLen);
              }
            }
            else {
              statRecord.responseLength = (long)readLen;
            }

            Logger.debug("HttpAccessClientImpl", "readTime:" + result.readTime + ", readLen:" + readLen + ", buffSize:"
                + bufferSize);
            if(readLen < bufferSize) {
              try {
                // Trims to the bytes read, e.g. 300 bytes in a 4096 buffer gives a 300-byte array.
                result.data = new byte[readLen];
              }
              catch(OutOfMemoryError e) {
                e.printStackTrace();
                try {
                  instream.close();
                }
                catch(Exception e1) {
                  e1.printStackTrace();
                }

                result.resultCode = -8;
                statRecord.errorMsg = "OutOfMemory buffSize:" + bufferSize;
                return result;
              }

              System.arraycopy(readBuff, 0, result.data, 0, readLen);
              result.resultCode = 0;
            }
            else {
              // With -1 the loop goes on to the next attempt.
              statRecord.errorMsg = "Response data too long,size:" + readLen;
              result.resultCode = -1;
            }

            try {
              instream.close();
            }
            catch(Exception e1) {
              e1.printStackTrace();
            }
          }
          else {
            Logger.info("HttpAccessClientImpl", "not read to buffer, get inputstream...");
            result.resultCode = 0;
          }

          // Success returns here, after the finally block reports this attempt and advances retry.
          if(result.resultCode == 0) {
            statRecord.errorFlag = 0;
            return result;
          }
        }
        else if(httpStatus == HttpStatus.SC_MOVED_PERMANENTLY || httpStatus == HttpStatus.SC_MOVED_TEMPORARILY
            || httpStatus == HttpStatus.SC_SEE_OTHER || httpStatus == HttpStatus.SC_TEMPORARY_REDIRECT) {
          result.resultCode = -21;
          // The entity is consumed so its connection can go back to the pool before the next
          // attempt.
          EntityUtils.consume(response.getEntity());
          // HttpCore matches header names case-insensitively, so "location" finds "Location".
          Header locationHeader = response.getFirstHeader("location");
          if(locationHeader == null) {
            Logger.warn("HttpAccessClientImpl", "no locationHeader");
          }
          else {
            url = locationHeader.getValue();
            Logger.info("HttpAccessClientImpl", "jumpUrl:" + url);
          }

          statRecord.jumped = true;
          // A redirect without a usable location gets -6 and moves on to the next retry, since url
          // stays empty.
          if(TextUtils.isEmpty(url)) {
            isJumped = true;
            result.resultCode = -6;
            url = null;
          }
          else if(!request.allowRedirect) {
            Logger.info("HttpAccessClientImpl", "no auto redirection, return jump url");
            result.resultCode = -7;
            return result;
          }
          else {
            isJumped = true;
            isFinish = false;
          }
        }
        else {
          // Any other status becomes the code itself, e.g. 404, and the loop tries the next
          // address.
          result.resultCode = httpStatus;
          EntityUtils.consume(response.getEntity());
        }
      }
      catch(Exception e) {
        Logger.debug("HttpAccessClientImpl", "exception...", e);

        // errorType is the short class name, e.g. "SocketTimeoutException".
        statRecord.errorType = e.getClass().getSimpleName();
        statRecord.errorMsg = UrlUtils.getStackTrace(e);

        // The exception type is mapped only while the network is still up; otherwise the code is
        // -4. The host-filter check comes first, and the first matching type below sets the code.
        if(NetworkUtils.isNetworkAvailable()) {
          String domain = "probe.example";
          if(!HostFilter.isHostAllowed(domain)) {
            result.resultCode = -17;
          }
          else if(e instanceof ConnectTimeoutException) {
            result.resultCode = -10;
          }
          else if(e instanceof SocketTimeoutException) {
            result.resultCode = -11;
          }
          else if(e instanceof SocketException) {
            result.resultCode = -12;
          }
          else if(e instanceof NoHttpResponseException) {
            result.resultCode = -13;
          }
          else if(e instanceof UnknownHostException) {
            result.resultCode = -14;
          }
          else if(e instanceof HttpHostConnectException) {
            result.resultCode = -15;
          }
          else if(e instanceof IllegalArgumentException) {
            result.resultCode = -16;
          }
          else if(e instanceof MalformedChunkCodingException) {
            result.resultCode = -9;
          }
          else if(e instanceof IllegalStateException) {
            result.resultCode = -22;
          }
          else if(e instanceof SSLPeerUnverifiedException) {
            result.resultCode = -23;
          }
          else {
            result.resultCode = -3;
          }
        }
        else {
          result.resultCode = -4;
        }

        // Overrides any code above when the stack trace text contains "Permission".
        if(statRecord.errorMsg.contains("Permission")) {
          result.resultCode = -18;
        }
      }
      finally {
        // The id uses retry before it is advanced, so it matches the Halley-sdk suffix built in
        // this attempt.
        statRecord.requestId = request.key + "-" + retry;
        statRecord.retryIndex = retry;
        // With no pending location the next attempt advances retry. A pending location only raises
        // jumpCnt until the seventh in a row, which sets -5 and advances retry; url is kept, so
        // the next round still goes to that location.
        if(TextUtils.isEmpty(url)) {
          retry++;
          jumpCnt = 0;
        }
        else {
          jumpCnt++;
          if(jumpCnt > 6) {
            jumpCnt = 0;
            retry++;
            result.resultCode = -5;
          }
        }
        // A redirect being followed keeps -21 and is not reported; -6, -7 and every other outcome
        // are, but only when a device ID exists.
        if(!TextUtils.isEmpty(DeviceInfo.getDeviceId()) && result.resultCode != -21) {
          result.totalTime = (int)(SystemClock.elapsedRealtime() - request.startTime);
          statRecord.resultCode = result.resultCode;
          statRecord.contentType = contentType;
          statRecord.totalTime = result.totalTime;
          statRecord.elapsed = (int)(SystemClock.elapsedRealtime() - requestTime);
          statRecord.jumpUrl = url;
          statRecord.requestLength = request.body != null ? request.body.length : 0L;
          statRecord.lastTry = lastTry;
          // Marks a failed final attempt, e.g. the attempt at retry == maxRetry ending in 404.
          if(statRecord.lastTry && statRecord.resultCode != 0) {
            statRecord.errorFlag = 1;
          }

          statRecord.report = request.reportEnabled;
          try {
            // An OutOfMemoryError while recording or starting the thread is dropped, so the loop
            // goes on.
            request.recordStat(statRecord);
            new Thread(new ReportTask(statRecord)).start();
            Logger.debug("statInfo", statRecord.toString());
          }
          catch(OutOfMemoryError e) {
            e.printStackTrace();
          }
        }

        // -17 ends the request at once, even when an error is pending
        if(result.resultCode == -17) {
          return result;
        }
      }
    }

    return result;
  }

  /**
   * Runs once per StatRecord on its own thread; exceptions in either of its stages are swallowed,
   * so reporting never affects the request result.
   */
  final class ReportTask implements Runnable {
    private StatRecord record;
    private HttpAccessClientImpl owner;

    ReportTask(StatRecord statRecord) {
      owner = HttpAccessClientImpl.this;
      record = statRecord;
    }

    @Override
    public final void run() {
      InetAddress address;
      float sampleRateFloat;
      ConfigStore configStore;
      ReportData reportObj;
      ConfigEntry configEntry;

      try {
        // Attempts not marked resolved (the last entry or a slow attempt) get the host looked up
        // by DNS, and the address is replaced with that IP on port 80 for reporting. A failed
        // lookup skips the APN update but not the report.
        if(record != null && !record.resolved) {
          address = InetAddress.getByName(record.host);
          record.resolvedIp = address.getHostAddress();
          record.accessAddress = new HostAddress(record.resolvedIp, 80);
        }

        // A successful attempt whose address differs from the last access updates the APN use
        // time; a null address also counts as different.
        if(record.resultCode == 0) {
          boolean isSameAddress = record.accessAddress != null ? (record.accessAddress.isSameAs(record.lastAddress))
              : false;
          if(!isSameAddress) {
            updateApnUseTime(record);
          }
        }
      }
      catch(Exception e) {
      }

      try {
        boolean sampleRateHit = record.report;

        if(sampleRateHit) {
          configStore = owner.config;
          if(configStore != null) {
            configEntry = configStore.getEntry();
            if(configEntry != null && configEntry.sampleRates != null) {
              Map sampleRateMap = configEntry.sampleRates;
              // The rate is looked up by result code, falling back to the default, and read as a
              // percentage: with rate 30, a draw of 45.2 drops the report and 12.7 keeps it; rate
              // 100 keeps every report.
              Byte rate = ((Byte)sampleRateMap.get(record.resultCode));
              if(rate == null) {
                rate = Byte.valueOf((byte)configEntry.defaultSampleRate);
              }

              if(record != null) {
                record.sampleRate = rate.byteValue();
              }

              sampleRateFloat = rate.floatValue();
              if(Math.random() * 100.0 > sampleRateFloat) {
                sampleRateHit = false;
              }
            }

          }
        }

        if(sampleRateHit) {
          reportObj = new ReportData();
          reportObj.deviceId = DeviceInfo.getDeviceId();
          reportObj.model = DeviceInfo.getModel();
          reportObj.osVersion = DeviceInfo.getOsVersion();
          reportObj.sdkVersion = DeviceInfo.getSdkVersion();
          reportObj.channel = DeviceInfo.getChannel();

          reportObj.networkType = NetworkUtils.getNetworkType();
          // A Wi-Fi network stores the name as wifiName; any other type stores it as apnName.
          if(reportObj.networkType == NetworkUtils.TYPE_WIFI) {
            reportObj.wifiName = NetworkUtils.getApnName();
          }
          else {
            reportObj.apnName = NetworkUtils.getApnName();
          }

          reportObj.networkDetail = NetworkUtils.getNetworkDetail();
          reportObj.networkAvailable = NetworkUtils.isNetworkAvailable() ? 1 : 0;

          if(record != null) {
            reportObj.host = record.host;
            // String concatenation turns a null address into "null".
            reportObj.ip = ("" + record.accessAddress);
            reportObj.resultCode = record.resultCode;
            reportObj.errorMsg = record.errorMsg;
            reportObj.errorType = record.errorType;
            // Jump count and type are always sent as 0.
            reportObj.jumpCount = 0;
            reportObj.connectTime = record.connectTime;
            reportObj.jumpType = 0;
            reportObj.readTime = record.readTime;
            reportObj.totalTime = record.totalTime;
            reportObj.elapsed = record.elapsed;
            reportObj.requestLength = record.requestLength;
            reportObj.requestId = record.requestId;
            reportObj.url = record.url;
            reportObj.responseLength = record.responseLength;
            reportObj.jumpUrl = record.jumpUrl;
            reportObj.elapsed = record.elapsed;
            reportObj.errorFlag = record.errorFlag;
            reportObj.resolvedIp = record.resolvedIp;
            reportObj.contentType = record.contentType;
            reportObj.sampleRate = ("" + record.sampleRate);
            reportObj.retryIndex = record.retryIndex;
            reportObj.notResolved = !record.resolved ? 1 : 0;
            reportObj.notLastTry = !record.lastTry ? 1 : 0;
            reportObj.isDebug = ConfigManager.debug ? 1 : 0;
            reportObj.secure = record.secure ? 1 : 0;
            reportObj.slow = record.slow ? 1 : 0;
            reportObj.accessHost = record.accessHost;
            reportObj.lastIp = ("" + record.lastAddress);
            reportObj.maxRetry = record.maxRetry;
          }

          // With no sender nothing is sent, though "finish report" is still logged.
          if(ReportSender.getSender() != null) {
            ReportSender.getSender().send(reportObj);
          }
          Logger.info("HttpAccessClientImpl", "finish report");
        }
      }
      catch(Exception e) {
      }
    }
  }
}
