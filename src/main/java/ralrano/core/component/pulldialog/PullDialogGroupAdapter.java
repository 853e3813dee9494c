/*
 * Supplies rows for the multi-choice pull dialog, where item rows show a checkbox image whose
 * selected state follows each bean's selected flag. An optional title row is put in front of the
 * given list, and optional exit and cancel rows are added after it. The types array maps each
 * position to a row type, used for choosing a layout and for view reuse. The three flags record
 * which extra rows were added, so getItems can strip them again.
 */
package ralrano.core.component.pulldialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ralrano.core.R;

import java.util.List;

public class PullDialogGroupAdapter extends BaseAdapter {

    public static final int TYPE_BUTTON = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_EXIT = 2;
    public static final int TYPE_CANCEL = 3;

    private Context context;
    private int[] types;
    private List<PullDialogGroupBean> items;

    private boolean isTitle = false;
    private boolean isExit = false;
    private boolean isCancel = false;

    public PullDialogGroupAdapter(Context context, String title, List<PullDialogGroupBean> items, String exitItemName, String cancelItemName) {
        this.items = items;
        // Room for three extra rows. With two items, a title and exit, the title sits at 0 and
        // exit at 3, and index 4 stays TYPE_BUTTON.
        types = new int[items.size() + 3];
        this.context = context;


        if(title != null && !"".equals(title)) {
            types[0] = TYPE_TITLE;
            isTitle = true;
            this.items.add(0, new PullDialogGroupBean(title, "", false, false));
        }

        if(exitItemName != null && !"".equals(exitItemName)) {
            types[this.items.size()] = TYPE_EXIT;
            isExit = true;
            this.items.add(new PullDialogGroupBean(exitItemName, "", false, false));
        }

        if(cancelItemName != null && !"".equals(cancelItemName)) {
            types[this.items.size()] = TYPE_CANCEL;
            isCancel = true;
            this.items.add(new PullDialogGroupBean(cancelItemName, "", false, false));
        }
    }


    /**
     * Removes the extra rows from the shared list in place and returns it. [title, A, B, exit,
     * cancel] becomes [A, B, exit, cancel], then [A, B, exit], then [A, B]. The exit row is
     * removed through List.remove(Object), which drops the first element equal to the current last
     * one.
     */
    public List<PullDialogGroupBean> getItems() {

        if(isTitle) this.items.remove(0);
        if(isCancel) this.items.remove(this.items.size() - 1);
        if(isExit) this.items.remove(this.items.get(this.items.size() - 1));

        return this.items;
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
        if(position == 0 && isTitle) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PullDialogGroupBean item = (PullDialogGroupBean) getItem(position);
        ViewHolder viewHolder;

        int type = types[position];

        // Reuse checks only the row type, because all item rows share one layout and so type alone
        // decides whether the holder has a checkbox.
        if(convertView == null || ((ViewHolder) convertView.getTag()).type != type) {
            viewHolder = new ViewHolder();

            if(type == TYPE_CANCEL) {
                convertView = View.inflate(context, R.layout.pull_dialog_menu_cancel, null);
            } else if(type == TYPE_BUTTON) {
                convertView = View.inflate(context, R.layout.pull_dialog_menu_groupitem, null);

                viewHolder.cb = (ImageView) convertView.findViewById(R.id.group_cb);

            } else if(type == TYPE_TITLE) {
                convertView = View.inflate(context, R.layout.pull_dialog_menu_title, null);
            } else if(type == TYPE_EXIT) {
                convertView = View.inflate(context, R.layout.pull_dialog_menu_exit, null);
            }

            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.type = type;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // A recycled item view keeps the previous row's checkbox state, so it is reset from the
        // bean each time a row is bound.
        if(type == TYPE_BUTTON) {
            if(item.isSelected()) {
                viewHolder.cb.setSelected(true);
                item.setSelected(true);
            } else {
                viewHolder.cb.setSelected(false);
                item.setSelected(false);
            }
        }

        viewHolder.text.setText(item.getItemName());
        return convertView;
    }

    static class ViewHolder {
        TextView text;
        ImageView cb;
        int type;
    }
}
