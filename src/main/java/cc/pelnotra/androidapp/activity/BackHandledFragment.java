package cc.pelnotra.androidapp.activity;

import android.app.Fragment;

/**
 * Fragment that gets the first chance at the back key. When it starts it tells its host, which must
 * implement BackHandledInterface, that it is the selected fragment; the host then calls
 * onBackPressed before handling back itself.
 */
public abstract class BackHandledFragment extends Fragment {

	protected BackHandledInterface mBackHandledInterface;

	/**
	 * 处理返回键
	 * @return true when the back press was consumed here, false to let the host handle it
	 */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		// 告诉宿主Activity当前选中的是这个fragment
		mBackHandledInterface = (BackHandledInterface) getActivity();
		mBackHandledInterface.setSelectedFragment(this);
	}
}
