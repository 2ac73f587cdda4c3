/*
 * Holds one ad identifier; copy builds a separate instance carrying the same adId, so changing the
 * copy leaves the original unchanged.
 */
package com.valmelor.android.base_api_net.base_api_bean;

public class AdListBean {
    public String adId;

    public AdListBean copy() {
        AdListBean bean = new AdListBean();
        bean.adId = adId;
        return bean;
    }
}
