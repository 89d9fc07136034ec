/*
 * Models a configuration response as an integer code, a message and a Data payload of string
 * settings, including a nested Fk that holds two strings. Unlike BillData, nothing here is created
 * up front, so data, fk and every string stay null until set. Callers reading getData().getFk()
 * must therefore check each step for null. Data and Fk are non-static inner classes, so each one
 * needs its enclosing instance in order to be created.
 */
package com.obdalin.mall.model;

import java.io.Serializable;

public class ConfigBean implements Serializable{
    private int code;
    private String msg;
    /**
     * Has no initializer, so getData returns null until setData is called.
     */
    private Data data;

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

    public void setData(Data data) {
        this.data = data;
    }

    public class Data implements Serializable{

        public Fk getFk() {
            return fk;
        }

        public void setFk(Fk fk) {
            this.fk = fk;
        }

        /**
         * fk also starts null, so an Fk is only reachable after setFk.
         */
        private Fk fk;

        /**
         * Each setting is a plain string, and no value is validated or converted in this class.
         */
        private String helpCenter;
        private String account;

        public String getUnpayBills() {
            return unpayBills;
        }

        public void setUnpayBills(String unpayBills) {
            this.unpayBills = unpayBills;
        }

        private String unpayBills;

        public String getMyBills() {
            return myBills;
        }

        public void setMyBills(String myBills) {
            this.myBills = myBills;
        }

        private String myBills;

        public String getProfiles() {
            return profiles;
        }

        public void setProfiles(String profiles) {
            this.profiles = profiles;
        }

        private String profiles;

        public String getBankCards() {
            return bankCards;
        }

        public void setBankCards(String bankCards) {
            this.bankCards = bankCards;
        }

        private String bankCards;

        public String getHelpCenter() {
            return helpCenter;
        }

        public void setHelpCenter(String helpCenter) {
            this.helpCenter = helpCenter;
        }

        public String getAboutUs() {
            return aboutUs;
        }

        public void setAboutUs(String aboutUs) {
            this.aboutUs = aboutUs;
        }

        private String aboutUs;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getObdalinMallRegister() {
            return obdalinMallRegister;
        }

        public void setObdalinMallRegister(String obdalinMallRegister) {
            this.obdalinMallRegister = obdalinMallRegister;
        }

        private String obdalinMallRegister;
        /**
         * show_promotion and on_verify are strings, not booleans, so any flag meaning depends on
         * the exact text that the reader compares against.
         */
        private String show_promotion;
        private String on_verify;
        private String user_address;

        public String getShow_promotion() {
            return show_promotion;
        }

        public void setShow_promotion(String show_promotion) {
            this.show_promotion = show_promotion;
        }

        public String getOn_verify() {
            return on_verify;
        }

        public void setOn_verify(String on_verify) {
            this.on_verify = on_verify;
        }

        public String getUser_address() {
            return user_address;
        }

        public void setUser_address(String user_address) {
            this.user_address = user_address;
        }

        /**
         * Fk is nested inside Data, so an Fk instance needs a Data, which in turn needs a
         * ConfigBean.
         */
        public class Fk  implements Serializable{
            public String getKy() {
                return ky;
            }

            public void setKy(String ky) {
                this.ky = ky;
            }

            public String getSc() {
                return sc;
            }

            public void setSc(String sc) {
                this.sc = sc;
            }

            /**
             * Both fields are declared after their accessors and start null.
             */
            private String   ky;
            private String sc;

        }
    }
}
