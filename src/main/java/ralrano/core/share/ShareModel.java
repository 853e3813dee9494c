package ralrano.core.share;

import java.io.Serializable;

/**
 * What a share sends: title, description, thumbnail (a URL in pic, or a drawable in resourceId),
 * the link opened by the receiver, and the shared media's url and whether it is a PDF. It travels
 * in Intent extras, so it stays Serializable.
 */
public class ShareModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String pic;
	private int resourceId;
	private String shareLink;
	private String url;
	private String appId;
	private int isPdf;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getResourceId() {
		return resourceId;
	}

	public void setResourceId(int resourceId) {
		this.resourceId = resourceId;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getIsPdf() {
		return isPdf;
	}

	public void setIsPdf(int isPdf) {
		this.isPdf = isPdf;
	}
}
