/*
 * Feeds a list of orders into UserSendingOrderListItem rows, reusing a recycled row when one is
 * passed in and handing it the order plus the uid and token to render.
 */
package cc.pelnotra.androidapp.customview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.pelnotra.androidapp.beans.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class UserOrderListAdapter extends BaseAdapter {
    private final ArrayList<OrderInfo> mList;
    private String uid;
    private String token;


    public UserOrderListAdapter(ArrayList<OrderInfo> list,String uid, String token) {
        mList = list;
        this.uid = uid;
        this.token = token;

    }
    public List<OrderInfo> getList() {
        // A null list yields a new empty list that the adapter does not keep, so changes to it
        // never reach the rows.
        return mList == null ? new ArrayList<OrderInfo>() : mList;
    }
    
    @Override
    public int getCount() {
        // A null list counts as zero rows, which keeps the list from asking getItem for any
        // position.
        return (mList != null && mList.size() != 0) ? mList.size() : 0;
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
    	UserSendingOrderListItem orderListItem = (UserSendingOrderListItem) convertView;
        if (orderListItem == null) {
        	orderListItem = UserSendingOrderListItem.inflate(parent);
        }
        orderListItem.setupItem((OrderInfo) getItem(position),uid,token);
        return orderListItem;
    }

    @Override
    public boolean isEnabled(int position) {
        // Turns off list-level item clicks and selection, while taps still reach each row's own
        // click listener.
        return false;
    }

}
