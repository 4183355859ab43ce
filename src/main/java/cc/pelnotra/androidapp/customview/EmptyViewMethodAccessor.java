package cc.pelnotra.androidapp.customview;

import android.view.View;

/**
 * Gives access to the methods that set a view's empty view.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * setEmptyViewInternal
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * setEmptyView
	 */
	public void setEmptyView(View emptyView);

}
