package gikoomlp.core.pulltorefresh.library;

/**
 * Texts of the pull header, as the callers set them through getLoadingLayoutProxy().
 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
