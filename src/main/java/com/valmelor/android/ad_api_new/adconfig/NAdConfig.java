/*
 * Holds one process-wide ad configuration: a map from placement key to placement data, plus the
 * current ad mode, which defaults to GM. replacePlacements refills the same map object in place,
 * so a map obtained earlier from getPlacements sees later replacements. getFirstAdBean looks up a
 * placement and hands back copy() of its first ad entry, or null.
 */
package com.valmelor.android.ad_api_new.adconfig;

import android.text.TextUtils;

import com.valmelor.android.base_api_net.base_api_bean.AdListBean;
import com.valmelor.android.base_api_net.base_api_bean.PlacementBean;
import com.valmelor.android.common.Singleton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NAdConfig {
    private static Singleton<NAdConfig> sInstance = new Singleton<NAdConfig>() {
        @Override
        protected NAdConfig create() {
            return new NAdConfig();
        }
    };
    /**
     * Never reassigned, only cleared and refilled; no access to it is synchronized.
     */
    private Map<String, PlacementBean> placements = new HashMap<>();
    //0 topon
    //1 gm
    // 2 all
    private AdMode adMode = AdMode.GM;

    private NAdConfig() {

    }

    public static NAdConfig getInstance() {
        return sInstance.get();
    }

    public AdMode getAdMode() {
        return adMode;
    }

    public void setAdMode(AdMode adMode) {
        this.adMode = adMode;
    }

    public void replacePlacements(Map<String, PlacementBean> placements) {
        // Clearing comes first, so a null argument makes putAll throw after the old entries are
        // already gone.
        this.placements.clear();
        this.placements.putAll(placements);
    }

    public AdListBean getFirstAdBean(String placementKey) {
        if (TextUtils.isEmpty(placementKey)) {
            return null;
        }
        PlacementBean placementBean = placements.get(placementKey);
        List<AdListBean> adListBeans = null;
        // A missing placement, a null list or an empty list all fall through to a null result.
        if (placementBean != null && placementBean.adListBeans != null && placementBean.adListBeans.size() >= 1) {
            adListBeans = placementBean.adListBeans;
        }
        AdListBean adListBean = null;
        if (adListBeans != null) {
            adListBean = adListBeans.get(0);
        }
        if (adListBean != null) {
            // The stored first entry is not returned directly; the caller gets the result of
            // copy().
            return adListBean.copy();
        }
        return null;
    }

    public PlacementBean getPlacement(String key) {
        return placements.get(key);
    }

    public Map<String, PlacementBean> getPlacements() {
        // Hands out the internal map itself, so changes made through it affect later lookups.
        return placements;
    }

    public enum AdMode {
        TOPON,
        GM,
        ALL
    }
}
