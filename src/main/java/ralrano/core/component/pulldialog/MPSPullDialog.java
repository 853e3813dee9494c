/*
 * Builds and shows bottom-anchored list dialogs. The single-choice menu reports a row index, and
 * the multi-choice menu flips a selected flag on each tapped bean until its last row is tapped.
 * Both methods inflate the same menu layout and give the items, plus the optional title, exit and
 * cancel labels, to an adapter that turns those labels into extra rows. They then pin the window
 * to the bottom, let an outside touch cancel it and show it. Results go out through the two
 * callback interfaces at the end, and the dialog dismisses itself after reporting.
 */
package ralrano.core.component.pulldialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import ralrano.core.R;

import java.util.List;

public final class MPSPullDialog {

    /**
     * 展示通用dialog (单选)
     *
     * @param context         上下文
     * @param alertTitle      title
     * @param items           内容
     * @param exitItemName    退出项名称
     * @param cancelItemName  取消项名称
     * @param alertDo         选中后的回调
     */
    public static Dialog showCommonDialog(Context context, final String alertTitle,
                                          List<PullDialogCommonBean> items, String exitItemName, String cancelItemName, OnCommonDialogSelected alertDo) {
        // Passes a null cancel listener, so none is set and an outside touch just closes the
        // dialog.
        return showCommonDialog(context, alertTitle, items, exitItemName, cancelItemName, alertDo, null);
    }


    /**
     * 展示通用dialog (单选)
     *
     * @param context         上下文
     * @param alertTitle      title
     * @param items           内容
     * @param exitItemName    退出项名称
     * @param cancelItemName  取消项名称
     * @param alertDo         选中后的回调
     * @param cancelled          dialog取消的回调
     * @return
     */
    public static Dialog showCommonDialog(Context context, final String alertTitle,
                                          List<PullDialogCommonBean> items, String exitItemName, String cancelItemName, final OnCommonDialogSelected alertDo, DialogInterface.OnCancelListener cancelled) {
        final Dialog dlg = new Dialog(context, R.style.PullDialogTheme);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("all")
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pull_dialog_menu, null);
        // A minimum width far beyond any screen makes the menu take as much width as the dialog
        // window allows.
        layout.setMinimumWidth(10000);

        final ListView list = (ListView) layout.findViewById(R.id.content_list);

        // The adapter adds its title, exit and cancel rows to this same list, so the caller's list
        // grows by up to three entries.
        PullDialogCommonAdapter adapter = new PullDialogCommonAdapter(context, alertTitle, items, exitItemName, cancelItemName);
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With a title the first row is the title, so shift the index
                if(alertTitle != null && !"".equals(alertTitle)) {
                    // Example with a title, three items, exit and cancel: rows 1 to 3 report 0 to
                    // 2, the exit row at 4 reports 3, and the cancel row at 5 reports 4.
                    int index = position - 1;
                    if(index >= 0) {
                        alertDo.onClick(index);
                        dlg.dismiss();

                        list.requestFocus();
                        return;
                    }
                }
                // Without a title, positions map straight to indices, so the exit and cancel rows
                // report the positions right after the last item.
                alertDo.onClick(position);
                dlg.dismiss();

                list.requestFocus();
            }
        });

        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // BOTTOM gravity anchors the window to the bottom edge, and onWindowAttributesChanged
        // hands the edited parameters back to the dialog.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);

        // An outside touch cancels the dialog and runs the cancel listener if one was given, while
        // a row tap calls dismiss, so that listener does not run then.
        dlg.setCanceledOnTouchOutside(true);
        if (cancelled != null) {
            dlg.setOnCancelListener(cancelled);
        }
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }


    /**
     * 展示通用dialog (多选)
     *
     * @param context         上下文
     * @param alertTitle      title
     * @param items           内容
     * @param exitItemName    退出项名称
     * @param cancelItemName  取消项名称
     * @param alertDo         选中后的回调
     */
    public static Dialog showGroupDialog(Context context, final String alertTitle,
                                          List<PullDialogGroupBean> items, String exitItemName, String cancelItemName, OnGroupDialogSelected alertDo) {
        return showGroupDialog(context, alertTitle, items, exitItemName, cancelItemName, alertDo, null);
    }


    /**
     * 展示通用dialog (多选)
     *
     * @param context         上下文
     * @param alertTitle      title
     * @param items           内容
     * @param exitItemName    退出项名称
     * @param cancelItemName  取消项名称
     * @param alertDo         选中后的回调
     * @param cancelled          dialog取消的回调
     * @return
     */
    public static Dialog showGroupDialog(Context context, final String alertTitle,
                                          List<PullDialogGroupBean> items, String exitItemName, String cancelItemName, final OnGroupDialogSelected alertDo, DialogInterface.OnCancelListener cancelled) {
        final Dialog dlg = new Dialog(context, R.style.PullDialogTheme);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressWarnings("all")
        final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pull_dialog_menu, null);
        layout.setMinimumWidth(10000);

        final ListView list = (ListView) layout.findViewById(R.id.content_list);

        final PullDialogGroupAdapter adapter = new PullDialogGroupAdapter(context, alertTitle, items, exitItemName, cancelItemName);
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Whatever label the last row carries (cancel if given, else exit, else the last
                // item), tapping it confirms. getItems strips the title, exit and cancel rows, and
                // the remaining beans go to the callback with their selected flags.
                if(position == adapter.getCount() - 1) {
                    alertDo.onSelected(adapter.getItems());
                    dlg.dismiss();

                    list.requestFocus();
                } else {
                    // Any other row flips both its bean's flag and the row's checkbox view in
                    // place, so no refresh of the data set is needed.
                    ImageView imageView = (ImageView) view.findViewById(R.id.group_cb);
                    PullDialogGroupBean bean = (PullDialogGroupBean) parent.getItemAtPosition(position);
                    if(bean.isSelected()) {
                        imageView.setSelected(false);
                        bean.setSelected(false);
                    } else {
                        imageView.setSelected(true);
                        bean.setSelected(true);
                    }
                }
            }
        });

        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);

        dlg.setCanceledOnTouchOutside(true);
        if (cancelled != null) {
            dlg.setOnCancelListener(cancelled);
        }
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }


    /**
     * 单选
     */
    public static interface OnCommonDialogSelected {
        /**
         * Receives the tapped row's index, shifted down by one when a title row is shown.
         */
        public void onClick(int which);
    }


    /**
     * 多选
     */
    public static interface OnGroupDialogSelected {
        /**
         * Receives the whole item list, not only the chosen beans, so callers check each bean's
         * isSelected.
         */
        public void onSelected(List<PullDialogGroupBean> which);
    }
}
