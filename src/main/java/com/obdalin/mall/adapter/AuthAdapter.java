/*
 * Lays out a verification list in a RecyclerView as two sections, each led by a header row: basic
 * items from basics_datas, then optional items from optional_datas. getItemViewType marks header
 * rows as type 1 and item rows as type 2. onCreateViewHolder inflates one layout per type, and
 * Holder looks up only that type's views, so onBindViewHolder may touch only the views that its
 * position's type found. Positions are mapped onto the two lists by subtracting the header
 * offsets, while item clicks reach MyItemClick with the raw layout position, headers included.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.model.AuthList;
import com.obdalin.mall.utils.ImageLoaderUtil;
import com.zhichunlu.zheshanggou.R;

import java.util.List;

public class AuthAdapter extends RecyclerView.Adapter<AuthAdapter.Holder> {

    /**
     * Shown after the first header; its size fixes where the second header sits and how optional
     * positions are offset.
     */
    private List<AuthList.AuthListData> basics_datas;
    /**
     * Shown after the second header; when it is empty, getItemCount drops the second header as
     * well.
     */
    private List<AuthList.AuthListData> optional_datas;
    private Context mContext;
    private MyItemClick myItemClick;

    public AuthAdapter(Context mContext, List<AuthList.AuthListData> basics_datas, List<AuthList.AuthListData> optional_datas, MyItemClick myItemClick) {
        this.basics_datas = basics_datas;
        this.optional_datas = optional_datas;
        this.mContext = mContext;
        this.myItemClick = myItemClick;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 2)
            view = LayoutInflater.from(mContext).inflate(R.layout.item_auth_list, parent, false);
        else
            view = LayoutInflater.from(mContext).inflate(R.layout.item_auth_name, parent, false);
        return new Holder(view, viewType, myItemClick);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Example with 3 basic and 2 optional items: position 0 is the first header, positions 1
        // to 3 read basics_datas at position - 1, position 4 is the second header, and positions 5
        // and 6 read optional_datas at position - 3 - 2, giving indexes 0 and 1.
        if (position == 0) {
            holder.tv_auth_title_name.setText("基础认证");
            holder.tv_auth_title_desc.setText("必填,完成所有基础认证才可提单哦");

        } else if (position == (basics_datas.size() + 1)) {
            holder.tv_auth_title_name.setText("加分认证");
            holder.tv_auth_title_desc.setText("选填,加分认证有助于提高通过率和提高额度哦");

        } else {
            AuthList.AuthListData authListData = null;
            if (position <= basics_datas.size())
                authListData = basics_datas.get(position - 1);
            else
                authListData = optional_datas.get(position - basics_datas.size() - 2);

            holder.tv_title.setText(authListData.getTitle());

            // Comparing from the literal sends a null status to the last branch. Status "1" gets
            // green text, "2" gets red, and anything else gets gray. Each branch sets both the
            // text and the color because a recycled holder keeps the previous row's values.
            if ("1".equals(authListData.getStatus())) {
                holder.tv_auth_status.setText("认证完成");
                holder.tv_auth_status.setTextColor(ContextCompat.getColor(mContext, R.color.green));
            } else if ("2".equals(authListData.getStatus())) {
                holder.tv_auth_status.setText("已失效");
                holder.tv_auth_status.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            } else {
                holder.tv_auth_status.setText("未完成");
                holder.tv_auth_status.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            }
            // A new ImageLoaderUtil is built on every bind and loads the item's icon URL into the
            // row's icon view.
            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(mContext);
            imageLoaderUtil.displayImage(authListData.getIcon_url(), holder.iv_auth_icon);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with onBindViewHolder: positions 0 and basics size + 1 are headers, and every
        // other position is an item.
        if (position == 0 || position == (basics_datas.size() + 1))
            return 1;
        return 2;
    }

    @Override
    public int getItemCount() {
        // With no optional items the list is the first header plus the basics, so 3 basics give 4
        // rows; otherwise both headers are added, so 3 basics and 2 optional items give 7 rows.
        if (optional_datas.size() == 0)
            return basics_datas.size() + 1;
        return basics_datas.size() + optional_datas.size() + 2;
    }


    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iv_auth_icon;
        private TextView tv_title;
        private TextView tv_auth_status;
        private TextView tv_auth_title_name;
        private TextView tv_auth_title_desc;

        /**
         * Type 1 finds only the header texts and type 2 only the item views, leaving the other
         * fields null. Only item rows get a click listener, so headers never report clicks.
         */
        public Holder(View itemView, int viewType, MyItemClick myItemClick) {
            super(itemView);
            if (viewType == 1) {
                tv_auth_title_name = (TextView) itemView.findViewById(R.id.tv_auth_title_name);
                tv_auth_title_desc = (TextView) itemView.findViewById(R.id.tv_auth_title_desc);
            }
            if (viewType == 2) {
                iv_auth_icon = (ImageView) itemView.findViewById(R.id.iv_auth_icon);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_auth_status = (TextView) itemView.findViewById(R.id.tv_auth_status);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition counts header rows, so the receiver must subtract 1 for a basic
            // item, or basics size + 2 for an optional one, to reach a list index.
            myItemClick.onItemClick(view, getLayoutPosition());

        }
    }
}
