package ralrano.core.component.pulldialog;

/**
 * One row of MPSPullDialog's multiple-choice menu: its text, the id of what it stands for,
 * whether it heads a group, and whether it is ticked.
 */
public class PullDialogGroupBean {

	private String itemName;
	private String itemId;
	private boolean isGroup;
	private boolean selected;

	public PullDialogGroupBean(String itemName, String itemId, boolean isGroup, boolean selected) {
		this.itemName = itemName;
		this.itemId = itemId;
		this.isGroup = isGroup;
		this.selected = selected;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemId() {
		return itemId;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
