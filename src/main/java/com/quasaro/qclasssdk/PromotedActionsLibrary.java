/*
 * Builds a floating tool menu inside a caller's FrameLayout. setup creates a hidden vertical
 * column anchored at the bottom-end corner, each addItem call appends a button to it, and
 * addMainItem puts the main button in the same corner. setup must run before any other call,
 * because every other method uses the context and column it stores. An item click reports that
 * item's tag to the listener given with it. showMenu and hideMenu change only the column's
 * visibility, and the caller sets up the main button's click.
 */
package com.quasaro.qclasssdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 白板的浮动工具菜单：主按钮展开/收起一列工具按钮，点工具按钮时回调它的标签
 */
public class PromotedActionsLibrary {

    public interface OnActionsListener {
        void onActionSelected(String tag);
    }

    private Context mContext;
    private LinearLayout mItems;
    /**
     * Every item button in the order added. The public fields below keep only the latest button of
     * each kind.
     */
    private final List<ImageButton> mButtons = new ArrayList<>();

    public ImageButton mainImageButton;
    public ImageButton menuRevokeButton;
    public ImageButton menuReveserRevocationButton;
    public ImageButton menuClearButton;
    public ImageButton menuFileButton;
    public ImageButton menuLockButton;
    public ImageButton menuLimitAllButton;
    public ImageButton meunEditButton;
    public ImageButton menuCameraButton;

    /**
     * The column starts GONE, so the tools stay hidden until showMenu.
     */
    public void setup(Context context, FrameLayout frameLayout) {
        mContext = context;
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setVisibility(View.GONE);
        frameLayout.addView(mItems, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * Shared by every addItem method. The tag becomes both the view tag and the content
     * description, and the click passes that same tag back, so one listener can tell items apart.
     * Buttons stack top to bottom in call order.
     */
    private ImageButton item(Drawable drawable, final OnActionsListener listener, final String tag) {
        ImageButton button = new ImageButton(mContext);
        button.setImageDrawable(drawable);
        button.setTag(tag);
        button.setContentDescription(tag);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onActionSelected(tag);
            }
        });
        mItems.addView(button);
        mButtons.add(button);
        return button;
    }

    /**
     * Calling an addItem method twice adds a second button and repoints the field to it; the first
     * button stays in the column.
     */
    public void addItemRevoke(Drawable drawable, OnActionsListener listener, String tag) {
        menuRevokeButton = item(drawable, listener, tag);
    }

    public void addItemReveserRevocation(Drawable drawable, OnActionsListener listener, String tag) {
        menuReveserRevocationButton = item(drawable, listener, tag);
    }

    public void addItemClear(Drawable drawable, OnActionsListener listener, String tag) {
        menuClearButton = item(drawable, listener, tag);
    }

    public void addItemFile(Drawable drawable, OnActionsListener listener, String tag) {
        menuFileButton = item(drawable, listener, tag);
    }

    public void addItemLock(Drawable drawable, OnActionsListener listener, String tag) {
        menuLockButton = item(drawable, listener, tag);
    }

    public void addItemLimitAll(Drawable drawable, OnActionsListener listener, String tag) {
        menuLimitAllButton = item(drawable, listener, tag);
    }

    public void addItemEdit(Drawable drawable, OnActionsListener listener, String tag) {
        meunEditButton = item(drawable, listener, tag);
    }

    /**
     * Stores its button in menuCameraButton.
     */
    public void addItem(Drawable drawable, OnActionsListener listener, String tag) {
        menuCameraButton = item(drawable, listener, tag);
    }

    /** 主按钮（在工具列的下面），它的点击由调用者设置 */
    public void addMainItem(Drawable drawable) {
        // Added to the column's parent after the column, so it is drawn above it in the same
        // bottom-end corner.
        mainImageButton = new ImageButton(mContext);
        mainImageButton.setImageDrawable(drawable);
        mainImageButton.setContentDescription("menu_main");
        ((FrameLayout) mItems.getParent()).addView(mainImageButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // Bottom padding of 56 dp lifts the tools clear of the main button; at density 2.0 that is
        // 112 px.
        mItems.setPadding(0, 0, 0, (int) (56 * mContext.getResources().getDisplayMetrics().density));
    }

    public void showMenu() {
        mItems.setVisibility(View.VISIBLE);
    }

    public void hideMenu() {
        mItems.setVisibility(View.GONE);
    }
}
