/*
 * Backs a list of category names in which at most one row is highlighted as selected. getView
 * inflates a new type_items row on each call and finds its name text, background layout and
 * right-hand divider through a holder kept in the view's tag. It then styles the row by comparing
 * its position with selectedPosition and fills in the name from the list.
 */
package cc.pelnotra.androidapp.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.pelnotra.androidapp.R;

import java.util.List;

public class TypeAdapter extends BaseAdapter {
	/**
	 * Starts at 0, so the first row stays highlighted until a caller picks another.
	 */
	private int selectedPosition = 0;// 选中的位置
	private List<String> list;
	private Context context;
	private TextView buttonText;
	
	private ButtonLayoutHolder buttonLayoutHolder;
	RelativeLayout buttonLayout = null;
	private LayoutInflater inflater;
	private View view;
	private RelativeLayout rightline;

	public TypeAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only stores the index, so rows already on screen keep their old look until the list redraws
	 * them, for example after notifyDataSetChanged.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.type_items, null);
		
		buttonLayoutHolder = (ButtonLayoutHolder) view.getTag();
		if (buttonLayoutHolder == null) {
			buttonLayoutHolder = new ButtonLayoutHolder();
			buttonLayoutHolder.typename = (TextView) view.findViewById(R.id.tv_typename);
			buttonLayoutHolder.buttonLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayoutButton); 
			buttonLayoutHolder.rightline = (RelativeLayout) view.findViewById(R.id.right_line); 
			view.setTag(buttonLayoutHolder);
		}
		buttonLayout = buttonLayoutHolder.buttonLayout;
		buttonText = buttonLayoutHolder.typename;
		rightline = buttonLayoutHolder.rightline;
		
		// The selected row gets the highlight text color, a white background and no right divider.
		// Every other row gets black text, a grey background and a visible divider, so each row is
		// fully restyled whichever branch runs.
		if (selectedPosition == position) {
			buttonText.setSelected(true);
			buttonText.setPressed(true);
			buttonText.setTextColor(context.getResources().getColor(R.color.text_color_changeColor));
			buttonLayout.setBackgroundColor(Color.WHITE);
			rightline.setVisibility(View.GONE);
		} else {
			buttonText.setSelected(false);
			buttonText.setPressed(false);
			buttonText.setTextColor(context.getResources().getColor(R.color.text_color_black));
			buttonLayout.setBackgroundColor(context.getResources().getColor(R.color.text_color_grey));
			rightline.setVisibility(View.VISIBLE);
		}
		
		buttonText.setText(list.get(position));

		return view;
	}

	class ButtonLayoutHolder {
		TextView typename;
		RelativeLayout buttonLayout;
		RelativeLayout rightline;
	}

}
