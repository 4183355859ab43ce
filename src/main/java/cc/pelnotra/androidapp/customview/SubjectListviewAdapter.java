/*
 * Shows SubjectListItemInfo rows, each a title and a picture loaded through the shared Volley
 * ImageLoader. Rows are recycled, and the ViewHolder kept in each row's tag saves looking the
 * views up again.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.model.SubjectListItemInfo;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

/**
 * 专题列表的适配器：每行一张专题图和它的标题，点击由 SubjectFragment 的 OnItemClickListener 处理。
 */
public class SubjectListviewAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<SubjectListItemInfo> mList;

	public SubjectListviewAdapter(Context context, ArrayList<SubjectListItemInfo> list) {
		this.context = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is nothing to recycle. Its child views are looked
		// up once and kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.subject_listview_item, parent, false);
			holder = new ViewHolder();
			holder.image = (NetworkImageView) convertView.findViewById(R.id.subject_lv_item_main);
			holder.title = (TextView) convertView.findViewById(R.id.subject_lv_item_title);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries a ViewHolder, because every row this adapter makes
			// gets one.
			holder = (ViewHolder) convertView.getTag();
		}
		SubjectListItemInfo info = mList.get(position);
		// The placeholder is set before the URL, so it shows while the picture loads or if it
		// fails.
		holder.image.setDefaultImageResId(R.drawable.default_pic);
		// The URL is set on every bind, so a recycled row switches to this item's picture instead
		// of keeping the old one.
		holder.image.setImageUrl(info.imageurl, HttpClientWrapper.getInstance().getVolleyImageLoader());
		holder.title.setText(info.title);
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		NetworkImageView image;
		TextView title;
	}
}
