/*
 * Shows one commodity's detail as a single RecyclerView row: an auto-turning image banner above
 * the commodity's description, its price and a fixed payment note. onBindViewHolder hands the
 * detail's image URLs to ConvenientBanner, which builds one NetworkImageHolderView per page
 * through the CBViewHolderCreator and asks each to load its URL with ImageLoaderUtil. The
 * CommodityDetail passed in is held and read on each bind, not copied into the adapter.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.model.CommodityDetail;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.ImageLoaderUtil;
import com.zhichunlu.zheshanggou.R;

public class CommodityDetailAdapter extends RecyclerView.Adapter<CommodityDetailAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Read on every bind; its data holds the image list, the description and the price.
     */
    private CommodityDetail commodityDetail;

    public CommodityDetailAdapter(Context context, MyItemClick myItemClick, CommodityDetail commodityDetail) {
        this.mContext = context;
        this.commodityDetail = commodityDetail;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_commodity_detail, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // A detail without data leaves the row's banner and texts empty.
        if (commodityDetail.getData() == null) {
            return;
        }
        // Each banner page gets a fresh NetworkImageHolderView, and the two mipmaps are the
        // unselected and selected page-indicator dots.
        holder.convenient_banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }

        }, commodityDetail.getData().getImg_datas())
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
        // Pages advance every 5000 ms, that is, every 5 seconds, while turning runs.
        holder.convenient_banner.startTurning(5000);

        CommodityDetail.CommodityDetailData data = commodityDetail.getData();
        if (data != null) {
            holder.tv_description.setText(commodityDetail.getData().getCommodity_desc());
            // The price goes to BigDecimalUtil with scale 2 and is shown behind a yen sign and a
            // space.
            holder.tv_c_d_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(commodityDetail.getData().getPrice(), 2));
            // The note label and its text are constant strings and are not taken from the detail.
            holder.tv_repay_type.setText("备注");
            holder.tv_repay_desc.setText("支持货到付款");
        }


    }

    @Override
    public int getItemCount() {
        // Always exactly one row, which holds the whole detail.
        return 1;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ConvenientBanner convenient_banner;
        TextView tv_description;
        TextView tv_c_d_price;
        TextView tv_repay_type;
        TextView tv_repay_desc;


        public MyViewHolder(View itemView) {
            super(itemView);
            convenient_banner = (ConvenientBanner) itemView.findViewById(R.id.convenient_banner);
            tv_description = (TextView) itemView.findViewById(R.id.tv_description);
            tv_c_d_price = (TextView) itemView.findViewById(R.id.tv_c_d_price);
            tv_repay_type = (TextView) itemView.findViewById(R.id.tv_repay_type);
            tv_repay_desc = (TextView) itemView.findViewById(R.id.tv_repay_desc);

        }
    }

    //自已的资源加载模式,需要使自己的Holder实现 Holder<T> 接口,T表示是要加载的图片的数据源
    public class NetworkImageHolderView implements Holder<String> {
        /**
         * Set in createView and reused by UpdateUI, so createView must run first for the same
         * holder.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Uses the adapter's mContext rather than the context parameter; data is this page's
            // image URL.
            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(mContext);
            imageLoaderUtil.displayImage(data, imageView);
        }
    }
}
