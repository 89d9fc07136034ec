/*
 * Builds the mall home list: row 0 holds an auto-turning banner with an optional message line, and
 * each later row shows one commodity's image, name and price. getItemViewType tags row 0 as type 0
 * and the rest as type 1. onCreateViewHolder inflates the matching layout, and MyViewHolder finds
 * only that layout's views, so binding must stay consistent with the type. Banner pages are drawn
 * by NetworkImageHolderView through the banner's holder creator. Clicks go to one MyItemClick:
 * banner pages through onClickBanner, and the banner view and commodity rows through onItemClick
 * with the layout position.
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

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.model.Commodity;
import com.obdalin.mall.model.HomeData;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.obdalin.mall.utils.ImageLoaderUtil;
import com.obdalin.mall.utils.TelephoneUtils;
import com.obdalin.mall.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ta.utdid2.android.utils.StringUtils;
import com.zhichunlu.zheshanggou.R;

public class MallHomeInitAdapter extends RecyclerView.Adapter<MallHomeInitAdapter.MyViewHolder> {

    private Context mContext;
    private MyItemClick myItemClick;
    /**
     * Read on every bind and count. Its commodity list must be non-null because getItemCount takes
     * its size, while the banner list may be null or empty.
     */
    private HomeData.Data.InitData initData;
    int measuredWidth;
    private String TAG = "MallHomeInitAdapter";



    public MallHomeInitAdapter(Context context, HomeData.Data.InitData initData, MyItemClick myItemClick) {
        this.mContext = context;
        this.myItemClick = myItemClick;
        this.initData = initData;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder myViewHolder = null;
        // Only types 0 and 1 come from getItemViewType; any other value would leave the holder
        // null.
        switch (viewType) {
            case 0:
                myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_mall_home_banner, parent, false), viewType,myItemClick);
                break;
            case 1:
                myViewHolder = new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_mall_home_item_bak, parent, false), viewType,myItemClick);
                break;
        }
        return myViewHolder;

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        if(position == 0){
            // A null or empty banner list hides the banner but keeps its container visible, so row
            // 0 still occupies the first place in the list.
            if(initData.getBanner() != null && initData.getBanner().size() != 0) {
                holder.convenient_banner.setVisibility(View.VISIBLE);
                holder.ll_banner_contaner.setVisibility(View.VISIBLE);
                // Sizes the banner to the full window width and half that height, so a window 1080
                // px wide gives 1080 by 540. The cast assumes the banner's parent is a
                // LinearLayout.
                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.convenient_banner.getLayoutParams();
                param.width = TelephoneUtils.getWindowWidth(mContext);
                param.height = TelephoneUtils.getWindowWidth(mContext)/2;
                holder.convenient_banner.setLayoutParams(param);
                // Each page gets a new NetworkImageHolderView bound to one Banner object. The two
                // mipmaps are the unselected and selected indicator dots, and pages advance every
                // 5000 ms.
                holder.convenient_banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }

                }, initData.getBanner())
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused});
                holder.convenient_banner.startTurning(5000);
                String show_msg = initData.getShow_msg();
                // The message line is hidden when show_msg is null or empty and shown with its
                // text otherwise. Both cases set visibility so that a rebind cannot leave an old
                // state.
                if(StringUtils.isEmpty(show_msg)){
                    holder.tv_amount.setVisibility(View.GONE);
                }else{
                    holder.tv_amount.setVisibility(View.VISIBLE);
                    holder.tv_amount.setText(show_msg);
                }
            }else{
                holder.convenient_banner.setVisibility(View.GONE);
                holder.ll_banner_contaner.setVisibility(View.VISIBLE);
            }

        }else{
            // Shifts past the banner row: layout position 1 reads commodity index 0, and position
            // 4 reads index 3.
            position = position-1;
            Commodity commodity = initData.getCommodity().get(position);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.ic_default_adimage)
                    .showImageOnFail(R.mipmap.ic_default_adimage)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(mContext);
            // A new ImageLoaderUtil loads the commodity image on each bind; the price is formatted
            // with scale 2 behind a yen sign.
            imageLoaderUtil.displayImage(commodity.getImg(), holder.glid_iv_commity);
            holder.glid_tv_name.setText(commodity.getCommodity_name());
            holder.glid_tv_price.setText("¥ "+ BigDecimalUtil.transferAmountToBigDecimal(commodity.getPrice(),2));

        }


    }

    @Override
    public int getItemCount() {
        // Row 0 is the banner row even without banners (onBindViewHolder hides the banner then).
        // With 3 banners and 4 commodities the count is 5, since all banners share one row.
        return 1 + initData.getCommodity().size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        return 1;
    }



    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ConvenientBanner convenient_banner;
        private LinearLayout ll_banner_contaner;
        private TextView tv_amount;
        private ImageView glid_iv_commity;
        private TextView glid_tv_name;
        private TextView glid_tv_price;
        private ImageView glid_iv_commity_other;
        private MyItemClick myItemClick;

        public MyViewHolder(View itemView, int viewType,MyItemClick myItemClick) {
            super(itemView);
            this.myItemClick = myItemClick;
            switch (viewType) {
                case 0:
                    convenient_banner = (ConvenientBanner) itemView.findViewById(R.id.convenient_banner);
                    tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
                    ll_banner_contaner = (LinearLayout) itemView.findViewById(R.id.ll_banner_contaner);

                    // Taps on a banner page report the page index, not a list position, through
                    // onClickBanner.
                    convenient_banner.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            myItemClick.onClickBanner(convenient_banner,position);
                        }
                    });
                    // Also registers this holder as the banner view's click listener, whose
                    // onClick reports the layout position, which is 0 for this row.
                    convenient_banner.setOnClickListener(this);
                    break;
                case 1:
                    glid_iv_commity = (ImageView) itemView.findViewById(R.id.glid_iv_commity);
                    glid_tv_name = (TextView) itemView.findViewById(R.id.glid_tv_name);
                    glid_tv_price = (TextView) itemView.findViewById(R.id.glid_tv_price);
                    glid_iv_commity_other = (ImageView) itemView.findViewById(R.id.glid_iv_commity_other);
                    // In commodity rows only the ll_linear_layout child is clickable, not the
                    // whole row view, and the view reported is that child.
                    View ll_linear_layout = itemView.findViewById(R.id.ll_linear_layout);
                    ll_linear_layout.setOnClickListener(this);
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            view.getId();
            // The layout position includes the banner row, so receivers subtract 1 to get the
            // commodity index.
            myItemClick.onItemClick(view, getLayoutPosition());
        }
    }

    public class NetworkImageHolderView implements Holder<HomeData.Data.InitData.Banner> {

        /**
         * Set in createView and used by UpdateUI, so createView must run first for each page
         * holder.
         */
        private XCRoundRectImageView imageView;

        @Override
        public View createView(Context context) {
            // An XCRoundRectImageView draws the page, and FIT_XY stretches the image to fill it.
            imageView = new XCRoundRectImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, HomeData.Data.InitData.Banner data) {
            ImageLoaderUtil imageLoaderUtil = new ImageLoaderUtil(mContext);
            // Loads the banner's image URL using the adapter's mContext, not the context argument.
            imageLoaderUtil.displayImage(data.getImg(), imageView);

        }
    }


}
