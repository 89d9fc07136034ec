/*
 * Models a bill response as an integer code, a message and a nested Data payload. Data groups
 * limit information, two link holders, a display frame and an order status string. It also holds
 * InitData, with products, banners and an available amount, and OrderData, with one order's
 * repayment fields and commodity. Every nested class is a non-static inner class, so each instance
 * carries a reference to its enclosing object and must be created through one, as the field
 * initializers here do. Most object fields start as empty instances, so their getters return
 * non-null until a setter passes null; xq_limit and daichao_info start null.
 */
package com.obdalin.mall.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillData implements Serializable{
        private int code;
        private String msg;
        /**
         * Data's constructor is private, but this initializer can still call it because it sits in
         * the enclosing class; outside code obtains the payload through getData.
         */
        private Data data = new Data();
        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Data getData() {
            return data;
        }

        /**
         * Replacing the payload discards the pre-built Data; passing null makes later getData
         * calls return null.
         */
        public void setData(Data data) {
            this.data = data;
        }

        public  class Data implements Serializable , Cloneable{
            /**
             * xq_limit 限额信息
             */
            private XqLimit xq_limit;

            /**
             * Private, so new Data instances can only be made from code inside BillData and its
             * nested classes; the only call shown is BillData's field initializer.
             */
            private Data() {}

            public DaiChaoInfo getDaichao_info() {
                return daichao_info;
            }

            public void setDaichao_info(DaiChaoInfo daichao_info) {
                this.daichao_info = daichao_info;
            }

            /**
             * Starts null, unlike fb_data, so getDaichao_info returns null until a setter supplies
             * a value.
             */
            private DaiChaoInfo daichao_info;
            public fdData getFb_data() {
                return fb_data;
            }

            public void setFb_data(fdData fb_data) {
                this.fb_data = fb_data;
            }

            /**
             * Created up front through the enclosing BillData, so getFb_data is non-null by
             * default.
             */
            private fdData   fb_data = new fdData();
            /**
             * xq_limit has no initializer, so this returns null until setXq_limit is called.
             */
            public XqLimit getXq_limit() {
                return xq_limit;
            }

            public void setXq_limit(XqLimit xq_limit) {
                this.xq_limit = xq_limit;
            }

            /**
             * showFrame 账单详情
             */
            private ShowFrame showFrame = new ShowFrame();

            public ShowFrame getShowFrame() {
                return showFrame;
            }

            public void setShowFrame(ShowFrame showFrame) {
                this.showFrame = showFrame;
            }

            /**订单状态
             *
             */
            private String order_status = "0";
             /**
              * init_data 初始化信息
              */
             private InitData init_data = new InitData();
            /**
             * 订单信息
             */
            private OrderData order_data = new OrderData();



            /**
             * Returns "0" until a setter changes it; the value is kept as a string and is never
             * parsed here.
             */
            public String getOrder_status() {
                return order_status;
            }

            public void setOrder_status(String order_status) {
                this.order_status = order_status;
            }

            public InitData getInit_data() {
                return init_data;
            }

            public void setInit_data(InitData init_data) {
                this.init_data = init_data;
            }

            public OrderData getOrder_data() {
                return order_data;
            }

            public void setOrder_data(OrderData order_data) {
                this.order_data = order_data;
            }

            /**
             * 初始化信息
             */

            public class InitData implements Serializable , Cloneable{

                /**
                 * 显示的商品
                 */
                 private List<Commodity> commodity = new ArrayList<>();
                /**
                 * 显示的banner
                 */
                private List<Banner> banner = new ArrayList<>();
                /**
                 * 可用金额
                 */
                private String ava_amount;

                public String getShow_msg() {
                    return show_msg;
                }

                public void setShow_msg(String show_msg) {
                    this.show_msg = show_msg;
                }

                /**
                 * 提示语句
                 */
                private String show_msg;

                public List<Commodity> getCommodity() {
                    return commodity;
                }

                /**
                 * The caller's list is stored as is, so later changes to it are visible here; null
                 * replaces the empty default.
                 */
                public void setCommodity(List<Commodity> commodity) {
                    this.commodity = commodity;
                }

                /**
                 * The available amount is a string, so it comes back with whatever formatting it
                 * was set with; no numeric check is made.
                 */
                public String getAva_amount() {
                    return ava_amount;
                }

                public void setAva_amount(String ava_amount) {
                    this.ava_amount = ava_amount;
                }

                public List<Banner> getBanner() {
                    return banner;
                }

                public void setBanner(List<Banner> banner) {
                    this.banner = banner;
                }

                @Override
                public Object clone() {
                    InitData data = null;
                    try {
                        // Object.clone gives a shallow copy, so the commodity and banner lists are
                        // shared with the original, and adding to one copy's list changes the
                        // other. The catch only runs if cloning is refused, and then null is
                        // returned.
                        data = (InitData) super.clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return data;
                }
                /**
                 * Banner is an inner class of InitData, so each banner needs an InitData instance
                 * to be constructed, which in turn needs a Data and a BillData.
                 */
                public class Banner   implements Serializable , Cloneable{
                    /**
                     * 图片地址
                     * img
                     * 是否能跳转
                     * can_skip_web
                     * 跳转地址
                     * url
                     */
                    private String img;
                    /**
                     * 是否能跳转
                     */
                    private String can_skip_web;

                    public String getImg() {
                        return img;
                    }

                    public void setImg(String img) {
                        this.img = img;
                    }

                    public String getCan_skip_web() {
                        return can_skip_web;
                    }

                    public void setCan_skip_web(String can_skip_web) {
                        this.can_skip_web = can_skip_web;
                    }

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    private String url;
                    @Override
                    public Object clone() {
                        Banner banner = null;
                        try {
                            // Copies img, can_skip_web and url by reference; since each field
                            // holds a string, setting a field on the copy leaves the original
                            // untouched.
                            banner = (Banner) super.clone();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return banner;
                    }

                }
            }
            /**
             * 订单信息
             */

            public class OrderData implements Serializable, Cloneable {

                /**
                 * Amounts, times and day counts are all held as strings, so no arithmetic or date
                 * parsing happens in this class.
                 */
                private String repay_amount;
                private List<ConsumeStatusItems> contents = new ArrayList<>();
                private String count_time;
                /**
                 * Created up front, so getCommodity returns non-null by default.
                 */
                private Commodity commodity = new Commodity();
                private String consume_id;
                private String repay_days;
                private String overdue_fees;
                private String order_time;
                private String repay_time;


                public Commodity getCommodity() {
                    return commodity;
                }

                public void setCommodity(Commodity commodity) {
                    this.commodity = commodity;
                }

                public String getRepay_amount() {
                    return repay_amount;
                }

                public void setRepay_amount(String repay_amount) {
                    this.repay_amount = repay_amount;
                }

                public List<ConsumeStatusItems> getContents() {
                    return contents;
                }

                /**
                 * Like the other list setters, this stores the caller's list reference directly.
                 */
                public void setContents(List<ConsumeStatusItems> contents) {
                    this.contents = contents;
                }

                public String getCount_time() {
                    return count_time;
                }

                public void setCount_time(String count_time) {
                    this.count_time = count_time;
                }

                public String getConsume_id() {
                    return consume_id;
                }

                public void setConsume_id(String consume_id) {
                    this.consume_id = consume_id;
                }

                public String getRepay_days() {
                    return repay_days;
                }

                public void setRepay_days(String repay_days) {
                    this.repay_days = repay_days;
                }

                public String getOverdue_fees() {
                    return overdue_fees;
                }

                public void setOverdue_fees(String overdue_fees) {
                    this.overdue_fees = overdue_fees;
                }

                public String getOrder_time() {
                    return order_time;
                }

                public void setOrder_time(String order_time) {
                    this.order_time = order_time;
                }

                public String getRepay_time() {
                    return repay_time;
                }

                public void setRepay_time(String repay_time) {
                    this.repay_time = repay_time;
                }

                @Override
                public Object clone() {
                    OrderData data = null;
                    try {
                        // The copy is shallow: contents and commodity are shared between original
                        // and copy, while each string field can be reassigned on either one
                        // without affecting the other. Null is returned if cloning throws.
                        data = (OrderData) super.clone();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return data;
                }
            }

        }

        /**
         * ShowFrame sits beside Data inside BillData rather than inside Data, so it can be created
         * from any BillData instance.
         */
        public class ShowFrame implements Serializable {
            /**
             * show is an int that defaults to 0, while the other fields are strings that default
             * to null.
             */
            private int show;

            public int getShow() {
                return show;
            }

            public void setShow(int show) {
                this.show = show;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubhead() {
                return subhead;
            }

            public void setSubhead(String subhead) {
                this.subhead = subhead;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getButton() {
                return button;
            }

            public void setButton(String button) {
                this.button = button;
            }

            private String title;
            private String subhead;
            private String desc;
            private String button;

        }

        /**
         * Holds an order flag string and a list of XqAmount entries; the list starts empty, so
         * getXq_amounts is non-null once an XqLimit exists.
         */
        public  class XqLimit implements Serializable {
            private String isOrder;
            private List<XqAmount> xq_amounts = new ArrayList<>();

            public String getIsOrder() {
                return isOrder;
            }

            public void setIsOrder(String isOrder) {
                this.isOrder = isOrder;
            }

            public List<XqAmount> getXq_amounts() {
                return xq_amounts;
            }

            public void setXq_amounts(List<XqAmount> xq_amounts) {
                this.xq_amounts = xq_amounts;
            }

        }

        /**
         * Each entry wraps one amount string; like XqLimit, it is an inner class of BillData
         * rather than of Data.
         */
        public  class XqAmount implements Serializable{
            private String amount;

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }
        }

    /**
     * Holds an image and a link, both null until set; Data creates one of these by default.
     */
    public class fdData implements  Serializable{
        /**
         * 显示的图片
         */
        private String img;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * 跳转的连接
         */
        private String url;


    }

    /**
     * Wraps a single link string; Data does not create one, so it exists only after it is set
     * through setDaichao_info.
     */
    public class DaiChaoInfo implements  Serializable{
        /**
         * 跳转的连接
         */
        private String url;



        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }
    }
