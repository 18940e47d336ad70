package com.taldatec.pay.utils;

public class Constants {
    //雷客客渠道
    public static final String CHANNEL_LKK = "2";
    //支付宝渠道
    public static final String CHANNEL_ZFB = "14";
    //银联渠道
    public static final String CHANNEL_YL = "28";
    //mo9渠道
    public static final String CHANNEL_MO9 = "26";
    //移动
    public static final String CHANNEL_YD_PHONECARD = "20";
    //联通
    public static final String CHANNEL_LT_PHONECARD = "21";
    //电信
    public static final String CHANNEL_DX_PHONECARD = "22";
    //微信
    public static final String CHANNEL_WX = "33";

    public static final int PAY_STATE_SUCCESS = 1;
    public static final int PAY_STATE_FAILED = 2;
    public static final int PAY_STATE_WAITING = 3;

    //公司微信appid
    public static final String WX_APPID = "YOUR_WX_APPID";
    public static final String PAY_BASE_URL_OFFICIAL = "http://mpay.example/";
    public static final String PAY_BASE_URL_TEST = "http://192.168.50.215:8011/";


    public static String PAY_MOENY_CZK_URL = "mobileCardSDKCharging.do";//charge payment of 手机充值卡
    public static String PAY_MONEY_LKK_URL = "mobileCardSDKCharging.do";//charge payment of 雷客客
    public static String PAY_MONEY_ZFB_URL = "alipaySDKCharging.do";//charge payment of 支付宝
    public static String PAY_UNIONPAY_URL = "ylSDKCharging.do";//charge payment of 银联
    public static String PAY_MO9_URL = "moNineSDKCharging.do";//charge payment of mo9
    public static String PAY_RECORD = "queryChargingResult.do";
    public static String PAY_GAME_RATIO_URL = "configSDKCharging.do";// payment ratio of game
    public static String PAY_WX_URL = "wxSDKCharging.do";//charge payment of weixin zhifu
}
