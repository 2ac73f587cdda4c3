/*
 * Mirrors a nested configuration payload: Config carries the keepalive and dialog switches, the
 * ad_lock string and a TimerTurn holding three long turn values. Any nested object is null until
 * it is set.
 */
package com.valmelor.android.base_api_net.base_api_bean;

public class ConfigBean {
    public Config config;

    public static class Config {
        public boolean keepalive;
        public boolean dialog;
        public String ad_lock;
        public TimerTurn timerTurn;
    }

    public static class TimerTurn {
        public long turn_one_time;
        public long turn_two_time;
        public long turn_three_time;
    }
}
