package com.misadex.ads;

/**
 * Holds the ad keys; CamViewActivity passes AD_LIB_KEY to MisadexConfig.
 */
public class ADIDManager {
    public static String AD_LIB_KEY = "YOUR_MISADEX_KEY"; // 애드립 분석 코드
    public static String AD_MOB_ID = "YOUR_ADMOB_ID";    // 광고 매칭 KEY값
    public static String AD_ADAM_ID = "YOUR_ADAM_ID";    // 애드엠 ID값
    public static String AD_NAVER_ID = "YOUR_NAVER_AD_ID";    // 네이버 광고 ID값
}
