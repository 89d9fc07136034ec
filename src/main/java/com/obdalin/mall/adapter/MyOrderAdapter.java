/*
 * Shows a list of orders in a RecyclerView, one row per element of the given list. Each bind fills
 * time, price and image, then uses the order's status code to pick which action texts are visible
 * and what the status label says. Each holder forwards clicks on its action texts and commodity
 * area to the shared MyItemClick with the row position, so the receiver tells actions apart by the
 * clicked view.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.model.MyOrderBean;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.ImageLoaderUtil;
import com.zhichunlu.zheshanggou.R;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference from the constructor; getItemCount reads its size on each call, so changes
     * to the list show only after the adapter is notified.
     */
    List<MyOrderBean.Data> datas;
    MyItemClick myItemClick;

    public MyOrderAdapter(Context context, List<MyOrderBean.Data> datas, MyItemClick myItemClick) {
        this.mContext = context;
        this.datas = datas;
        this.myItemClick = myItemClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_view_my_order, parent, false);
        return new MyViewHolder(view, myItemClick);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Every row uses the same layout, so all holders have the same views and any of them can
        // take any status.
        MyOrderBean.Data data = datas.get(position);
        holder.layout_commodity.setBackgroundColor(ContextCompat.getColor(mContext, R.color.light_gray));
        holder.tv_time.setText(data.getTime());
        // The price gets a yen sign and is passed to BigDecimalUtil with 2 as the second argument.
        holder.tv_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(), 2));
        // A new ImageLoaderUtil is created for each bind.
        new ImageLoaderUtil(mContext).displayImage(data.getImg_url(), holder.iv_commodity);
        // There is no default branch, so an unknown status keeps the visibilities and label left
        // from the holder's previous binding.
        switch (data.getStatus()) {
            case "1":
                // Status "1" shows cancel and refund and hides the other three actions.
                setViewVisible(holder.ll_bt_container, holder.tv_cancel_order, holder.tv_refund);
                setViewHide(holder.tv_consume_detail, holder.tv_commodity_detail, holder.tv_repay);
                holder.tv_status.setText("购买成功");
                break;
            case "2":
                //待审核
                setViewVisible(holder.ll_bt_container);
                // Runs after setViewVisible, so the container ends up GONE together with every
                // action.
                setViewHide(holder.ll_bt_container, holder.tv_cancel_order,
                    holder.tv_refund, holder.tv_consume_detail, holder.tv_commodity_detail, holder.tv_repay);
                holder.tv_status.setText("待审核");
                break;
            case "3":
                setViewVisible(holder.ll_bt_container, holder.tv_commodity_detail);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_repay);
                holder.tv_cancel_order.setVisibility(View.GONE);
                holder.tv_status.setText("已取消");
                break;
            case "4":
                // Status "4" hides the container and every action, leaving only the label.
                setViewHide(holder.tv_cancel_order, holder.tv_refund,
                    holder.tv_consume_detail, holder.tv_commodity_detail, holder.tv_repay, holder.ll_bt_container);
                holder.tv_status.setText("审核成功");
                break;
            case "5":
                //审核失败
                setViewVisible(holder.ll_bt_container, holder.tv_commodity_detail);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_repay);
                holder.tv_status.setText("审核失败");
                break;
            case "6":
                // Status "6" shows both detail actions and hides the rest.
                setViewVisible(holder.ll_bt_container, holder.tv_consume_detail, holder.tv_commodity_detail);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_repay);
                holder.tv_status.setText("订单完成");
                break;
            case "7":
                //退款成功
                setViewVisible(holder.ll_bt_container, holder.tv_repay);
                setViewHide(holder.tv_cancel_order, holder.tv_refund, holder.tv_consume_detail, holder.tv_commodity_detail);
                holder.tv_status.setText("退款成功");
                break;
        }

    }

    /**
     * Sets each given view to VISIBLE; with no arguments nothing changes.
     */
    private void setViewVisible(View... views) {
        for (View itemView:views) {
            itemView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * GONE rather than INVISIBLE, so hidden actions take no space in the row.
     */
    private void setViewHide(View... views) {
        for (View itemView:views) {
            itemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tv_time, tv_price, tv_name, tv_status
                , tv_repay, tv_consume_detail, tv_commodity_detail, tv_cancel_order, tv_refund;
        ImageView iv_commodity;
        MyItemClick myItemClick;
        View layout_commodity;
        LinearLayout ll_bt_container;

        /**
         * Registers this holder as the listener of the five action texts and the commodity area,
         * so one onClick serves all six.
         */
        public MyViewHolder(View itemView, MyItemClick myItemClick) {
            super(itemView);
            ll_bt_container = (LinearLayout) itemView.findViewById(R.id.ll_bt_container);
            layout_commodity = itemView.findViewById(R.id.layout_commodity);
            this.myItemClick = myItemClick;
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_consume_detail = (TextView) itemView.findViewById(R.id.tv_consume_detail);
            tv_commodity_detail = (TextView) itemView.findViewById(R.id.tv_commodity_detail);
            tv_repay = (TextView) itemView.findViewById(R.id.tv_repay);
            tv_cancel_order = (TextView) itemView.findViewById(R.id.tv_cancel_order);
            tv_refund = (TextView) itemView.findViewById(R.id.tv_refund);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            iv_commodity = (ImageView) itemView.findViewById(R.id.iv_commodity);
            tv_consume_detail.setOnClickListener(this);
            tv_commodity_detail.setOnClickListener(this);
            tv_repay.setOnClickListener(this);
            tv_cancel_order.setOnClickListener(this);
            tv_refund.setOnClickListener(this);
            layout_commodity.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition gives the row's position as last laid out.
            myItemClick.onItemClick(view, getLayoutPosition());
        }
    }
}
