/*
 * Lets an activity learn which fragment is currently selected.
 */
package cc.pelnotra.androidapp.activity;

public interface BackHandledInterface{
	/**
	 * describe:
	 * 选择好当前fragment
	 **/
    public abstract void setSelectedFragment(BackHandledFragment selectedFragment);
}
