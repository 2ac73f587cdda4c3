/*
 * Groups a placement's AdListBean entries; the list stays null until it is assigned.
 */
package com.valmelor.android.base_api_net.base_api_bean;

import java.util.List;

public class PlacementBean {
    public List<AdListBean> adListBeans;
}
