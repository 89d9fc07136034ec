/*
 * Shows the order-confirmation screen as a single RecyclerView row: the buyer's name, phone and
 * address, then the commodity's first image, description, price, total, and fixed delivery and
 * payment texts. Name and mobile come from UserUtil reading the Context, while the address comes
 * from the UserInfo passed in, so all three sources must be filled for the buyer block to appear.
 * Both constructor arguments are held and read on each bind. A null UserInfo hides the buyer
 * block, and a null data leaves the commodity part unbound.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.model.UserInfo;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.UserUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.zhichunlu.zheshanggou.R;

public class ConfirmOrderAdapter extends RecyclerView.Adapter<ConfirmOrderAdapter.MyViewHolder> {


    private Context mContext;
    private UserInfo userInfo;
    private CommodityDetail.CommodityDetailData data;

    public ConfirmOrderAdapter(Context context,UserInfo userInfo,CommodityDetail.CommodityDetailData data) {
        this.mContext = context;
        this.userInfo = userInfo;
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_buy_confirm, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The buyer block is shown only when UserInfo and its data are present and the real name,
        // mobile and address are all non-empty. Every other case, including a single empty field,
        // sets the block to GONE. Each branch sets visibility explicitly so that a rebind after
        // the data changes cannot keep a stale state.
        if (userInfo != null) {
            if (userInfo.getData() != null) {
                if (!StringUtils.isEmpty(UserUtil.getRealName(mContext)) && !StringUtils.isEmpty(UserUtil.getMobile(mContext)) && !StringUtils.isEmpty(userInfo.getData().getUser_address())) {
                    holder.ll_user_info_container.setVisibility(View.VISIBLE);
                    holder.tv_user_name.setText(UserUtil.getRealName(mContext));
                    holder.tv_user_phone.setText(UserUtil.getMobile(mContext));
                    holder.tv_user_address.setText(userInfo.getData().getUser_address());
                }else {
                    holder.ll_user_info_container.setVisibility(View.GONE);
                }
            } else {
                holder.ll_user_info_container.setVisibility(View.GONE);
            }
        } else {
            holder.ll_user_info_container.setVisibility(View.GONE);
        }

        // Images show a default drawable while loading and on failure, are cached in memory and on
        // disk, and decode as RGB_565, which uses 2 bytes per pixel instead of 4.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_default_adimage).showImageOnFail(R.mipmap.ic_default_adimage).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        if (data != null) {

            // Assumes the image list has at least one entry; only the first image is shown.
            ImageLoader.getInstance().displayImage(data.getImg_datas().get(0), holder.iv_commodity, options);
            holder.tv_name.setText(data.getCommodity_desc());
            // Price and total show the same amount, each passed with scale 2 to BigDecimalUtil and
            // shown behind a yen sign.
            holder.tv_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(),2));
            holder.tv_amount.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(data.getPrice(),2));
            // The delivery-time and payment-type texts are constants and are not read from data.
            holder.tv_repay_plan.setText("2小时内");
            holder.tv_repay_type.setText("货到付款");

        }
    }

    @Override
    public int getItemCount() {
        // One row holds the whole confirmation.
        return 1;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_user_name;
        private TextView tv_user_phone;
        private TextView tv_user_address;
        private ImageView iv_commodity;
        private TextView tv_name;
        private TextView tv_price;
        private TextView tv_amount;
        private TextView tv_repay_plan;
        private TextView tv_repay_type;
        /**
         * Wraps the name, phone and address views so that one visibility call shows or hides all
         * three.
         */
        private LinearLayout ll_user_info_container;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            tv_user_phone = (TextView) itemView.findViewById(R.id.tv_user_phone);
            tv_user_address = (TextView) itemView.findViewById(R.id.tv_user_address);
            iv_commodity = (ImageView) itemView.findViewById(R.id.iv_commodity);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_repay_plan = (TextView) itemView.findViewById(R.id.tv_repay_plan);
            tv_repay_type = (TextView) itemView.findViewById(R.id.tv_repay_type);
            ll_user_info_container = (LinearLayout) itemView.findViewById(R.id.ll_user_info_container);
        }
    }
}
