package com.ralrano.adapters.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List、BaseAdapter调用的一个绑定类，通过ViewHoder思想优化界面，抽象精简设计，当Adapter不是使用到奇怪的div处理
 * 可以把一般重复的UI层非常简洁并提高性能 <br>
 * <br>
 * 使用时需要注意：先调用构造方法{@link GKDataViewBinder#GKDataViewBinder(Context, int)}<br>
 * 设置一个绘制的View, 接着调用重载方法 {@link GKDataViewBinder#initViewFields(View)}<br>
 * 方法中对View进行控件跟踪和初始化设置 最后，调用重载方法{@link GKDataViewBinder#bindData(GKSafeBaseAdapter, Object, int)}<br>
 * 绑定设置数据到前面{@link GKDataViewBinder#initViewFields(View)}绘制的View中
 *
 * 绘制View时请在xml中指定根布局的属性，如layout_width和layout_height，以便Adapter继承时能获取View的布局数据
 */

public abstract class GKDataViewBinder<T> {
	/**
	 * 绘制调用的View
	 */
	public View mBindView;

	/**
	 * 初始化一个GKDataViewBinder，绑定一个View。
	 * 初始化设置一个绑定的layoutId,如List的item_layout_id
	 * 
	 * @param context
	 *            Android上下文
	 * @param layoutId
	 *            将要inflater的布局的ID
	 */
	protected GKDataViewBinder(Context context, int layoutId) {
		// The layout is inflated against a temporary parent without attaching, so the root's
		// layout_* attributes produce LayoutParams at this point.
		mBindView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
		// This runs from the base constructor, before the subclass's field initializers and
		// constructor body. A subclass field assigned in initViewFields must have no initializer,
		// or it is reset afterward.
		initViewFields(mBindView);
	}

	/**
	 * 重写此方法来实现从xml取出并初始化绑定的View的布局控件
	 * 
	 * @param root_View
	 *            Binder绑定的根布局
	 */
	public abstract void initViewFields(View root_View);

	/**
	 * 重写此方法来设置视图绑定的动态数据
	 * 
	 * @param adapter
	 *            调用的Adapter，可以实现Adapter的一些方法,如GKSafeBaseAdapter的setDataArray方法
	 * @param itemInfo
	 *            对应Adapter的一条数据,来绑定该View的一些动态数据
	 * @param position
	 *            在列表中的位置
	 */
	public abstract void bindData(GKSafeBaseAdapter<T> adapter, T itemInfo, int position);

	/**
	 * 获取该类调用的绑定View
	 * 
	 * @return View 一个绑定类绑定的View视图
	 */
	public View getBindView() {
		return mBindView;
	}
}
