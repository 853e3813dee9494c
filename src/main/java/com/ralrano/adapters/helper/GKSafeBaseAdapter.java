package com.ralrano.adapters.helper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承自BaseAdapter， 并复写了几个方法以支持更安全的操作能力，扩展了数据处理方式<br>
 * 减少了冗余的了代码量让Android更方便Adapter的处理，更快速，更清晰
 * 
 * 如果不是重新改写getView()的写法，则可以考虑使用{@link GKDataViewBinder}写法
 * 
 * e.g.
 * <p>
 * 调用方法: 如要构建MyAdapter: extends GKSafeBaseAdapter&lt;ObjectType&gt;<br>
 * 在GKDataViewBinder类中构造视图 并实现方法<br>
 * {@link GKDataViewBinder#initViewFields(View)}<br>
 * {@link GKDataViewBinder#bindData(GKSafeBaseAdapter, Object, int)}<br> <br>
 * 在MyAdapter类中: <br>
 * 必须实现方法<br>
 * {@link GKSafeBaseAdapter#getDataViewBinder(Context)}<br>
 * 提供不同的构造参数用于创建视图
 * <p>
 * 在需要的类中实例化MyAdapter的对象, 填充数据用到的方法 :<br>
 * 方法1：实例化需要的一个参数 context <br>
 * 方法2：实例化需还要一个数据Array参数 dataArray<br>
 * 填充数据 使用的方法 : {@link GKSafeBaseAdapter#setDataArray(List)}
 * <p>
 * 再请了解父类:{@link BaseAdapter}
 */
public abstract class GKSafeBaseAdapter<T> extends BaseAdapter {

	/**
	 * @see #getDataViewBinder(Context)
	 */
	protected Context mContext;
	/**
	 * This is never null after construction, because the constructor puts an empty ArrayList in
	 * place of a null list.
	 */
	private List<T> mDatas;

	/**
	 * 用于构建该适配器的Context实例，数据列表为空列表
	 * 
	 * @param context
	 *            上下文对象。具体值为传入的Activity实例
	 */
	protected GKSafeBaseAdapter(Context context) {
		this(context, null);
	}

	/**
	 * 用于构建该适配器的Context实例和一个数据列表Array
	 * 
	 * @param context
	 *            上下文对象。具体值为传入的Activity实例
	 * @param dataArray
	 *            用于构建此适配器的对象列表实例
	 */
	protected GKSafeBaseAdapter(Context context, List<T> dataArray) {
		mContext = context;
		if (dataArray == null)
			mDatas = new ArrayList<T>();
		else {
			// The caller's list is kept by reference, so setDataArray clears and refills the
			// caller's list too, unless that list cannot be modified.
			mDatas = dataArray;
		}
	}

	// 提供用于处理数据的方法
	/**
	 * 设置视图配置的数据（可以动态设置）<br>
	 * 设置后会调用父类的{@link BaseAdapter#notifyDataSetChanged()}自动刷新界面
	 * 
	 * @param dataArray
	 *            数据
	 */
	public void setDataArray(List<T> dataArray) {
		// 需支持set进来的为空情况
		List<T> newDatas = dataArray == null ? new ArrayList<T>() : new ArrayList<T>(dataArray);
		try {
			// The items are copied before the list is cleared, so dataArray may be the same list
			// as mDatas. If the list cannot be modified, the exception is printed and the copy
			// takes its place.
			mDatas.clear();
			mDatas.addAll(newDatas);
		} catch (Exception e) {
			e.printStackTrace();
			mDatas = newDatas;
		}
		notifyDataSetChanged();
	}

	// 父类实现方法
	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		// An out-of-range position throws, because only null is checked.
		return mDatas == null ? null : mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not stay stable across data changes.
		return position;
	}

	// ----关键----
	/**
	 * 获取 一个绑定类。
	 * <p>
	 * 改写此方法需要返回一个 {@link GKDataViewBinder}的实例，以便绑定一个View<br>
	 * 不可返回一个null实例。绑定一个View不允许为空（新的View里）
	 * 
	 * @param context
	 *            Android上下文
	 * @return 一个绑定的Binder类
	 */
	protected abstract GKDataViewBinder<T> getDataViewBinder(Context context);

	/**
	 * 向适配器请需View
	 *
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		try {
			// 判断View是否为空 是空的话自动构造一个View
			if (view == null) {
				// 调用抽象方法获取一个Binder. 检查Binder是否有效 返回一个有效的Binder
				GKDataViewBinder<T> viewBinder = getDataViewBinder(mContext);
				// A null binder, or a binder with a null view, throws a Throwable that is logged
				// below and rethrown, because no view can be returned.
				if (viewBinder == null)
					throw new Throwable("\u7c7bGKSafeBaseAdapter\u7684\u62bd\u8c61\u65b9\u6cd5getDataViewBinder(Context context)\u4e0d\u80fd\u8fd4\u56denull.");
				// 获取View绑定的需要显示的View
				view = viewBinder.getBindView();
				// 有效性检查： Binder必须绑定一个View
				if (view == null)
					throw new Throwable("\u7c7bGKDataViewBinder\u7684\u6784\u9020\u65b9\u6cd5\u4e2d\u8bf7\u8bbe\u7f6e\u4e00\u4e2a\u6709\u6548\u7684\u5e03\u5c40\u5c5e\u6027.");
				// 将binder存储到View中去
				view.setTag(viewBinder);
			}
			// 从View中取回binder存储的UI样式，加载一个数据
			GKDataViewBinder<T> binder = (GKDataViewBinder<T>) view.getTag();
			// 重新绑定UI样式到需要绑定的View中 重新设置数据
			binder.bindData(this, getItem(position), position);
		} catch (Throwable e) {
			// Every failure in getView ends here, including exceptions thrown by bindData.
			Log.v("tbp", String.valueOf(e.getMessage()), e);
			if (view == null)
				throw new RuntimeException(e);
		}
		return view;
	}
}
