package ralrano.core.component.pulldialog;

/** One row of MPSPullDialog's common menu: its text and whether it heads a group. */
public class PullDialogCommonBean {

	private String itemName;
	private boolean isGroup;

	public PullDialogCommonBean(String itemName, boolean isGroup) {
		this.itemName = itemName;
		this.isGroup = isGroup;
	}

	public String getItemName() {
		return itemName;
	}

	public boolean isGroup() {
		return isGroup;
	}
}
