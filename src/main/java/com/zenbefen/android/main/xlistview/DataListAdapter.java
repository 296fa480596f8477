/*
 * Adapter over a growing list of untyped items. Each row comes from ItemViewCallBack, whose
 * ItemView supplies the row view as its holder field and binds an item through setData. Recycled
 * rows find their ItemView again in the view tag.
 */
package com.zenbefen.android.main.xlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenbefen.android.main.viewstyle.ItemView;

import java.util.ArrayList;
import java.util.List;

public class DataListAdapter extends BaseAdapter {

    protected List items = new ArrayList();
    protected View listView;
    protected ItemViewCallBack itemViewCallBack;

    public interface ItemViewCallBack{
        public ItemView getItemView();
    }

    public void setListView(View listView) {
        this.listView = listView;
    }

    public DataListAdapter (ItemViewCallBack itemViewCallBack){
        this.itemViewCallBack = itemViewCallBack;
    }

    /**
     * Adds the new items to the end of the list and refreshes the list view at once.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void appendData(ArrayList items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the visible rows change only on the next appendData
     * or an explicit notify.
     */
    public void clearData() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift after clearData.
        return i;
    }

    @SuppressWarnings({ "unchecked"})
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ItemView holder = null;
        // A new row stores its ItemView as the tag for reuse. If getItemView throws, holder stays
        // null and binding is skipped.
        if (view == null) {
            try {
                holder = itemViewCallBack.getItemView();
                view = holder.holder;
                view.setTag(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (ItemView) view.getTag();
        }
        if(holder != null)
            holder.setData(i, items.get(i));
        return view;
    }

}
