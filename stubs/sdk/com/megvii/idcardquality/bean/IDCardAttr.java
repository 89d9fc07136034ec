/*
 * Stand-in for com.megvii.idcardquality.bean.IDCardAttr from the Megvii (Face++) ID-card quality SDK
 * jar (a local jar that no package registry serves). Only the card side the app names.
 */
package com.megvii.idcardquality.bean;

public class IDCardAttr {

    public enum IDCardSide {
        IDCARD_SIDE_FRONT,
        IDCARD_SIDE_BACK
    }
}
