/*
 * Supplies rows for the single-choice pull dialog, showing each bean's name in a layout chosen by
 * its row type. An optional title is put in front of the given list, and optional exit and cancel
 * rows are added after it. The types array, filled in the constructor, maps each position to its
 * row type. getView uses that type to pick a layout and to decide whether a recycled view fits.
 */
package ralrano.core.component.pulldialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ralrano.core.R;

import java.util.List;

public class PullDialogCommonAdapter extends BaseAdapter {

    public static final int TYPE_BUTTON = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_EXIT = 2;
    public static final int TYPE_CANCEL = 3;

    private boolean isTitle = false;

    /**
     * Row type per position; entries left unset stay 0, which is TYPE_BUTTON.
     */
    private int[] types;
    private List<PullDialogCommonBean> items;
    private Context context;

    public PullDialogCommonAdapter(Context context, String title, List<PullDialogCommonBean> items, String exitItemName, String cancelItemName) {
        this.items = items;
        // Sized before any row is added, with room for three extra rows. With two items plus
        // title, exit and cancel the length is 5, with the title at 0, exit at 3 and cancel at 4.
        types = new int[items.size() + 3];
        this.context = context;

        if(title != null && !title.equals("")) {
            types[0] = TYPE_TITLE;
            isTitle = true;
            this.items.add(0, new PullDialogCommonBean(title, false));
        }

        if(exitItemName != null && !exitItemName.equals("")) {
            // The current size already counts an inserted title, so it is the index the new row
            // will take.
            types[this.items.size()] = TYPE_EXIT;
            this.items.add(new PullDialogCommonBean(exitItemName, false));
        }

        if(cancelItemName != null && !cancelItemName.equals("")) {
            types[this.items.size()] = TYPE_CANCEL;
            this.items.add(new PullDialogCommonBean(cancelItemName, false));
        }
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The title row is disabled, so the list does not pass its clicks to the dialog's handler.
        if(position == 0 && isTitle) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PullDialogCommonBean item = (PullDialogCommonBean) getItem(position);
        ViewHolder viewHolder;

        int type = types[position];

        // A recycled view is reused only if it was built for the same row type and group style.
        // Otherwise a fresh layout is inflated.
        if (convertView == null || ((ViewHolder)convertView.getTag()).type != type
                || ((ViewHolder)convertView.getTag()).group != item.isGroup()) {
            viewHolder = new ViewHolder();

            if (type == TYPE_CANCEL) {
                convertView = View.inflate(context, R.layout.pull_dialog_menu_cancel, null);
            } else if(type == TYPE_BUTTON) {

                if(item.isGroup()) {
                    convertView = View.inflate(context, R.layout.pull_dialog_menu_groupbutton, null);
                } else {
                    convertView = View.inflate(context, R.layout.pull_dialog_menu_button, null);
                }

            } else if(type == TYPE_TITLE) {
                convertView = View.inflate(context, R.layout.pull_dialog_menu_title, null);
            } else if(type == TYPE_EXIT) {
                convertView = View.inflate(context, R.layout.pull_dialog_menu_exit, null);
            }

            // Every row layout must hold a TextView with id text, since it is looked up and filled
            // for all types.
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.type = type;
            viewHolder.group = item.isGroup();

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.text.setText(item.getItemName());
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        int type;
        boolean group;
    }
}
