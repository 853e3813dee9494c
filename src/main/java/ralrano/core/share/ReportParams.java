package ralrano.core.share;

import java.io.Serializable;

/** Where a finished share is reported: the report URL, the shared object's id and the user token. */
public class ReportParams implements Serializable {

	private static final long serialVersionUID = 1L;

	private String reportUrl;
	private String id;
	private String token;

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
