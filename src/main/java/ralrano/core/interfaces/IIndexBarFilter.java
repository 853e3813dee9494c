package ralrano.core.interfaces;

/** Told when the index bar is touched: the touch's y, the list size and the letter touched. */
public interface IIndexBarFilter {

	void filterList(float indexY, int listCount, String key);
}
