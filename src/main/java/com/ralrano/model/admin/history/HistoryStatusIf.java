package com.ralrano.model.admin.history;

/**
 * What a record page tells the tabs of its rows (SuperHistoryTabFragment, HistoryUtils): the task's
 * detail id and whether it has expired, and back from them the count of rows each status tab holds.
 */
public interface HistoryStatusIf {

	boolean isExpired();

	String getDetailId();

	void onGoingCountCallback(int count);

	void passedCountCallback(int count);

	void unPassCountCallback(int count);

	void unSubmitCountCallback(int count);

	void submitCountCallback(int count);

	void expireCountCallback(int count);

	void unReadCountCallback(int count);

	void hasReadCountCallback(int count);

	void unFinishCountCallback(int count);

	void finishCountCallback(int count);

	void unStartCountCallback(int count);

	void unFetchCountCallback(int count);
}
