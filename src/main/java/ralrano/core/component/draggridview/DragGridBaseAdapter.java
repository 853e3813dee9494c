package ralrano.core.component.draggridview;

/** The adapter side of DragGridView: it moves, hides and removes items as a drag goes on. */
public interface DragGridBaseAdapter {

	/** Moves the item at oldPosition to newPosition, shifting the items in between. */
	void reorderItems(int oldPosition, int newPosition);

	/** Hides the item at hidePosition (the one being dragged); -1 shows all. */
	void setHideItem(int hidePosition);

	void removeItem(int removePosition);

	int getItemsCount();
}
