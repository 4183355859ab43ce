/*
 * Static helpers for the UI: a random avatar, sizing a ListView to show all its rows, hiding an
 * input hint while focused, and formatting prices and durations. They share no state except one
 * Random.
 */
package cc.pelnotra.androidapp.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cc.pelnotra.androidapp.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

/**
 * 界面和格式化的小工具
 */
public class Util {

	private static final int[] AVATARS = { R.drawable.avatar, R.drawable.avatar2,
			R.drawable.avatar3, R.drawable.avatar4 };

	/**
	 * One Random is shared by all calls instead of a new one being made for each pick.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * 随机选一个头像
	 * @return one of the avatar drawable ids
	 */
	public static int generateRandomAvatar() {
		// nextInt(4) gives 0 to 3, so every entry can be picked and the index never goes out of
		// range.
		return AVATARS[RANDOM.nextInt(AVATARS.length)];
	}

	/**
	 * 让嵌在ScrollView里的ListView显示全部行：按每一行量出的高度加上分隔线算出总高度。
	 * Does nothing when the list has no adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth();
		// Before the list has been laid out its width is 0, so rows are measured with no width
		// limit. Wrapped text may then measure shorter than it will really be.
		int widthSpec = width > 0
				? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is built fresh with no view to recycle, so a long list makes every row once
			// just to measure it.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, heightSpec);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For 3 rows of 100 px, a 2 px divider and 10 px padding
		// at top and bottom, the height is 300 + 4 + 20 = 324.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * 输入框获得焦点时去掉提示文字，失去焦点时还原。
	 */
	public static void autoRemoveContentOnFocus(final EditText editText) {
		// The hint is read once here. A hint set later is overwritten by this value the next time
		// focus is lost.
		final CharSequence hint = editText.getHint();
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				editText.setHint(hasFocus ? null : hint);
			}
		});
	}

	/**
	 * 价格显示：至少一位、至多两位小数，例如 0 为 "0.0"，7.5 为 "7.5"，12.345 为 "12.35"。
	 */
	public static String formatPrice(float price) {
		// US symbols force a dot as the decimal separator in every locale, so "7,5" never appears.
		DecimalFormat format = new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(price);
	}

	/**
	 * 送达用时（秒）转成 "x分y秒"，不足一分钟时为 "y秒"。
	 */
	public static String longToSecondAndMinusString(long seconds) {
		// For example, 125 seconds gives minutes 2 and rest 5, so "2分5秒"; exactly 60 gives "1分0秒".
		long minutes = seconds / 60;
		long rest = seconds % 60;
		if (minutes > 0) {
			return minutes + "分" + rest + "秒";
		}
		return rest + "秒";
	}
}
