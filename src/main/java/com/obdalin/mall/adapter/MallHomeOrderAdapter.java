/*
 * Builds an order detail list for a RecyclerView from one order object and a status string.
 * getItemViewType and getItemCount turn the status into rows: for status "1" or "2" a commodity
 * row at position 0 and one progress row per contents entry, and for "2" a countdown row after
 * them. onBindViewHolder fills rows by position, and binding the countdown row hands its four
 * TextViews to fields that the Handler writes each second. The Handler reschedules itself through
 * startCount until the remaining seconds reach zero, then posts a refresh event on the default
 * EventBus; onDetachedFromRecyclerView drops the pending tick.
 */
package com.obdalin.mall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.maibai.user.callback.MyItemClick;
import com.obdalin.mall.model.BillData;
import com.obdalin.mall.model.Commodity;
import com.obdalin.mall.model.ConsumeStatusItems;
import com.obdalin.mall.model.eventbus.BaseEventBusBean;
import com.obdalin.mall.utils.BigDecimalUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhichunlu.zheshanggou.R;

import org.greenrobot.eventbus.EventBus;

public class MallHomeOrderAdapter extends RecyclerView.Adapter<MallHomeOrderAdapter.ViewHolder> {

    /**
     * The single order this adapter shows: its commodity fills row 0, its contents list the
     * progress rows and its count time seeds the countdown.
     */
    private BillData.Data.OrderData orderData;
    /**
     * Compared as a string in getItemCount, getItemViewType and onBindViewHolder, so all three
     * must agree on the codes "1", "2" and "3".
     */
    private String order_status;
    /**
     * Remaining countdown seconds, shared by onBindViewHolder, which seeds it from the order's
     * count time, and the Handler, which lowers it by one each tick.
     */
    private int time;
    /**
     * The four countdown views point at the countdown row bound most recently and stay null until
     * that row is bound, which is also when the first tick is scheduled.
     */
    private TextView timeDay;
    private TextView timeHour;
    private TextView timeMin;
    private TextView timeSecond;
    private MyItemClick myItemClick;
    private Context mContext;

    public MallHomeOrderAdapter(Context ctx
            , BillData.Data.OrderData orderData
            , String order_status
            , MyItemClick myItemClick) {
        mContext = ctx;
        this.orderData = orderData;
        this.order_status = order_status;
        this.myItemClick = myItemClick;
    }

    /**
     * Inflates view types 2, 3 and 6, the ids getItemViewType returns for statuses "1" and "2";
     * any other type gets an empty row.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case 2: {
                holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_order_commodity_bak, parent, false), viewType, myItemClick);
                break;
            }
            case 3: {
                holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_order_status_bak, parent, false), viewType, myItemClick);
                break;
            }
            case 6: {
                holder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_count_time, parent, false), viewType, myItemClick);
                break;
            }
            default: {
                holder = new ViewHolder(new View(mContext), viewType, myItemClick);
                break;
            }
        }
        return holder;
    }

    /**
     * Chooses what to fill by position rather than by view type: position 0 is the commodity,
     * positions 1 to the contents size are progress rows, and for status "2" the next position is
     * the countdown. For other statuses nothing is bound.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //初始化商品item
        if ((order_status.equals("1") || order_status.equals("2")) && position == 0) {
            Commodity commodity = orderData.getCommodity();
            // RGB_565 stores two bytes per pixel instead of four, halving the memory of each
            // decoded commodity image.
            DisplayImageOptions default_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_adimage) //设置图片在下载期间显示的图片
                .showImageOnFail(R.mipmap.ic_default_adimage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();//构建完成
            ImageLoader.getInstance().displayImage(commodity.getImg(), holder.iv_commodity, default_options);
            holder.tv_commodity_name.setText(commodity.getCommodity_name());
            // The price gets a yen sign and is passed to BigDecimalUtil with 2 as the second
            // argument.
            holder.tv_price.setText("¥ " + BigDecimalUtil.transferAmountToBigDecimal(commodity.getPrice(), 2));
        }

        //初始化每行消费状态item
        if ((order_status.equals("1") || order_status.equals("2")) && (position > 0 && position <= orderData.getContents().size())) {
            // Offset by one because row 0 is the commodity, so position 1 shows contents entry 0.
            ConsumeStatusItems consumeStatusItems = orderData.getContents().get(position - 1);
            holder.tv_order_status_title.setText(consumeStatusItems.getTitle());
            holder.tv_order_status_content.setText(consumeStatusItems.getItem_content());
            holder.tv_order_status_time.setText(consumeStatusItems.getTime());
            //设置头部line的可见性
            int size = 0;
            // Draws a vertical timeline. With three entries, position 1 gets the big point and no
            // top line, position 2 has both lines, and position 3 has no bottom line. With one
            // entry, position 1 takes this first branch, so its bottom line stays visible.
            if (1 == position) {
                int width = 20;
                size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mContext.getResources().getDisplayMetrics());
                holder.iv_order_status.setImageResource(R.mipmap.point_big);
                holder.v_order_status_line_top.setVisibility(View.INVISIBLE);
                holder.v_order_status_line_bottom.setVisibility(View.VISIBLE);
            } else {
                if (1 < position && position < orderData.getContents().size()) {
                    int width = 15;
                    size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mContext.getResources().getDisplayMetrics());
                    holder.iv_order_status.setImageResource(R.mipmap.point_small);
                    holder.v_order_status_line_top.setVisibility(View.VISIBLE);
                    holder.v_order_status_line_bottom.setVisibility(View.VISIBLE);
                } else {
                    //最后一个节点
                    int width = 15;
                    size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, mContext.getResources().getDisplayMetrics());
                    holder.iv_order_status.setImageResource(R.mipmap.point_small);
                    holder.v_order_status_line_top.setVisibility(View.VISIBLE);
                    holder.v_order_status_line_bottom.setVisibility(View.INVISIBLE);
                }
            }
        }

        // The countdown row follows the commodity row and every contents row, so with three
        // entries it is position 4.
        if (order_status.equals("2") && position == orderData.getContents().size() + 1) {
            try {
                timeDay = holder.tv_count_day;
                timeHour = holder.tv_count_hour;
                timeMin = holder.tv_count_min;
                timeSecond = holder.tv_count_second;
                // A non-numeric count time makes Integer.valueOf throw. The empty catch then
                // leaves the countdown fields unchanged and no tick is scheduled. A rebind while
                // the countdown runs only moves it to the new views.
                if (!timerCountHandler.hasMessages(1)) {
                    time = Integer.valueOf(orderData.getCount_time());
                    startCount();
                }
            }catch (Exception e){

            }

        }
    }

    /**
     * Sets the width to targetSize pixels and the height to 30dp converted to pixels for the
     * display density.
     */
    private void setLayoutParams(View view, int targetSize) {
        //设置ImageView的尺寸
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = targetSize;
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, mContext.getResources().getDisplayMetrics());
        view.setLayoutParams(params);
    }

    /**
     * Looks up only the views of the layout for its view type; fields of the other types stay
     * null, so binding must touch only the fields of the row type at that position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MyItemClick myItemClick;
        private ImageView iv_commodity, iv_order_status, iv_round;
        private TextView tv_commodity_name, tv_price, tv_order_status_title
                , tv_order_status_content, tv_order_status_time, tv_consume_title
                , tv_consume_content, tv_repay_amount, tv_count_hour, tv_count_min, tv_count_second, tv_count_day;
        private View v_order_status_line_top, v_order_status_line_bottom, v_consume_line_top, v_consume_line_bottom;
        private Button bt_repay;

        public ViewHolder(View itemView, int itemViewType, MyItemClick myItemClick) {
            super(itemView);
            this.myItemClick = myItemClick;
            switch (itemViewType) {
                case 2: {
                    iv_commodity = (ImageView) itemView.findViewById(R.id.iv_commodity);
                    tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
                    tv_price = (TextView) itemView.findViewById(R.id.tv_price);
                    break;
                }
                case 3: {
                    iv_order_status = (ImageView) itemView.findViewById(R.id.iv_order_status);
                    tv_order_status_title = (TextView) itemView.findViewById(R.id.tv_order_status_title);
                    tv_order_status_time = (TextView) itemView.findViewById(R.id.tv_order_status_time);
                    tv_order_status_content = (TextView) itemView.findViewById(R.id.tv_order_status_content);
                    v_order_status_line_top = itemView.findViewById(R.id.v_order_status_line_top);
                    v_order_status_line_bottom = itemView.findViewById(R.id.v_order_status_line_bottom);
                    break;
                }
                case 6: {
                    tv_count_day = (TextView) itemView.findViewById(R.id.tv_count_day);
                    tv_count_hour = (TextView) itemView.findViewById(R.id.tv_count_hour);
                    tv_count_min = (TextView) itemView.findViewById(R.id.tv_count_min);
                    tv_count_second = (TextView) itemView.findViewById(R.id.tv_count_second);
                    break;
                }
            }
        }

        @Override
        public void onClick(View view) {
            // Passes the clicked view and this holder's layout position to the shared callback.
            myItemClick.onItemClick(view, getLayoutPosition());
        }
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that built the adapter; each
     * message stands for one elapsed second.
     */
    private Handler timerCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //减一秒
            time = Math.max(time - 1, 0);
            // Splits the remaining seconds into day, hour, minute and second. For example, 90061
            // gives 1 day, 1 hour, 1 minute and 1 second. The decrement comes first, so each
            // displayed value is one second less than before the tick, and never below zero.
            int day = time / 60 / 60 / 24;
            int hour = time % (24 * 3600) / 3600;
            int min = time % 3600 / 60;
            int second = time % 60;
            timeDay.setText(day < 10 ? "0" + day : day + "");
            timeHour.setText(hour < 10 ? "0" + hour : hour + "");
            timeMin.setText(min < 10 ? "0" + min : min + "");
            timeSecond.setText(second < 10 ? "0" + second : second + "");
            // All four parts are zero only when time is zero, so the chain stops here instead of
            // scheduling another tick, and posts the refresh_bill_action event once.
            if (0 == day && 0 == hour && 0 == min && 0 == second) {
                //发送更新eventbus，刷新数据
                BaseEventBusBean eventBusBean = new BaseEventBusBean("refresh_bill_action");
                EventBus.getDefault().post(eventBusBean);
            } else {
                startCount();
            }
        }
    };

    private void startCount() {
        // Schedules the next tick one second from now. The message code 1 marks the pending tick
        // for hasMessages and removeMessages.
        timerCountHandler.sendEmptyMessageDelayed(1, 1 * 1000);
    }

    /** A list that drops this adapter, or its screen's end, stops the ticks. */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        timerCountHandler.removeMessages(1);
    }

    @Override
    public int getItemCount() {
        // Row count per status: "1" and "3" give contents plus one, "2" also adds the countdown
        // row, so three entries give 5 rows, and any other status gives one row.
        if (order_status.equals("1") || order_status.equals("3")) {
            return orderData.getContents().size() + 1;
        } else if (order_status.equals("2")) {
            return orderData.getContents().size() + 2;
        } else {
            return 1;
        }
    }

    /**
     * For status "1" the position contents plus one is never asked for, since getItemCount stops a
     * row earlier, so type 6 only appears for status "2".
     */
    public int getItemViewType(int position) {
        int postItemViewTypeId = 0;
        if (order_status.equals("1") || order_status.equals("2")) {
            if (position == 0) {
                postItemViewTypeId = 2;
            } else if (orderData.getContents().size() + 1 == position) {
                postItemViewTypeId = 6;
            } else {
                postItemViewTypeId = 3;
            }
        } else if (order_status.equals("3")) {
            if (position == 0) {
                // Types 4 and 5 have no layout in onCreateViewHolder and nothing is bound to them.
                postItemViewTypeId = 4;
            } else {
                postItemViewTypeId = 5;
            }
        } else {
            postItemViewTypeId = 0;
        }
        return postItemViewTypeId;
    }
}
