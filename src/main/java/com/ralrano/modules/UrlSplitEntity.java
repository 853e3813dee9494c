/*
 * Plain holder for one request taken from a URL: its id, the original tail, the split request URL,
 * the method, the JSON parameters and a cache switch. It implements neither Parcelable nor
 * Serializable, and apart from getUrlId it only stores and returns values.
 */
package com.ralrano.modules;

public class UrlSplitEntity {
    
    private String urlId;//每一条的id，在数据库中也是同样
    private String originUrl;//请求的urlTail 
    private String reqUrl;//切分后的url
    private String reqMethod;//请求的方法
    private String dataJson;//请求带的参数
    private boolean doCache;//是否缓存
    
    /**
     * Only this getter maps null to ""; the other string getters can return null.
     */
    public String getUrlId() {
        return urlId == null ? "" : urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public String getReqUrl() {
        return reqUrl;
    }

    public void setReqUrl(String reqUrl) {
        this.reqUrl = reqUrl;
    }

    public String getReqMethod() {
        return reqMethod;
    }

    public void setReqMethod(String reqMethod) {
        this.reqMethod = reqMethod;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public boolean isDoCache() {
        return doCache;
    }
    
    public void setDoCache(boolean doCache) {
        this.doCache = doCache;
    }

    /**
     * Leaves out urlId, so two entries that differ only in id print the same. Null fields print as
     * "null".
     */
    @Override
    public String toString() {
        return "originUrl:" + originUrl
               + "\nreqUrl:" + reqUrl
               + "\nreqMethod:" + reqMethod
               + "\ndataJson:" + dataJson
               + "\ndoCache:" + doCache;
    }

}
