/*
 * Feeds third-party product entries to a grid, one text cell per entry showing its name. The
 * adapter keeps the caller's list reference rather than a copy, so later edits to that list appear
 * only after the adapter is notified. Cells are recycled: a new cell is inflated once, its
 * TextView is cached in a ViewHolder stored as the view's tag, and a reused cell only has its text
 * replaced.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdalin.mall.model.GetThirdProBean;
import com.zhichunlu.zheshanggou.R;

import java.util.List;

/**
 * 退款弹窗里三方产品的名称列表（GridView）
 */
public class ProsAdapter extends BaseAdapter {

    private Context mContext;
    private List<GetThirdProBean.GetThirdProDataBean> mList;

    public ProsAdapter(Context context, List<GetThirdProBean.GetThirdProDataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid requests no items and getItem and getView are
        // not reached.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pros_name, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.pros_tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(mList.get(position).getName());
        return convertView;
    }

    static class ViewHolder {
        TextView tv_name;
    }
}
