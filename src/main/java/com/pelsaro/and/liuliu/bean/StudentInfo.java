/*
 * Serializable holder for one student's profile: uid, nickname and head image. It also holds
 * parallel per-channel fields prefixed dy, ks and wd: a flag, a time and a price for each of the
 * three, plus a count and a target for dy and ks only. Every accessor just reads or stores its
 * field without checking the value. Unset numbers read 0 and unset strings read null.
 */
package com.pelsaro.and.liuliu.bean;

import java.io.Serializable;

public class StudentInfo implements Serializable {
    private String uid;
    private String nickname;//昵称
    private String headImg;//头像
    /**
     * The flags are Strings, not booleans, so callers compare them as text.
     */
    private String dy_flag;
    private String ks_flag;
    private String wd_flag;
    /**
     * The three per-channel times are stored as long numbers, while master_time below is kept as a
     * String.
     */
    private long wdtime;
    private long kstime;
    private long dytime;
    /**
     * Counts and targets exist only for dy and ks; the wd channel has no matching fields.
     */
    private int dynum;
    private int ksnum;
    private int dyTarget;
    private int ksTarget;
    /**
     * Prices are doubles for all three channels.
     */
    private double dyPrice;
    private double ksPrice;
    private double wdPrice;

    private String master_time;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getWd_flag() {
        return wd_flag;
    }

    public void setWd_flag(String wd_flag) {
        this.wd_flag = wd_flag;
    }

    public String getDy_flag() {
        return dy_flag;
    }

    public void setDy_flag(String dy_flag) {
        this.dy_flag = dy_flag;
    }

    public String getKs_flag() {
        return ks_flag;
    }

    public void setKs_flag(String ks_flag) {
        this.ks_flag = ks_flag;
    }

    public int getDynum() {
        return dynum;
    }

    public void setDynum(int dynum) {
        this.dynum = dynum;
    }

    public int getKsnum() {
        return ksnum;
    }

    public void setKsnum(int ksnum) {
        this.ksnum = ksnum;
    }

    public String getMaster_time() {
        return master_time;
    }

    public void setMaster_time(String master_time) {
        this.master_time = master_time;
    }

    public double getWdPrice() {
        return wdPrice;
    }

    public void setWdPrice(double wdPrice) {
        this.wdPrice = wdPrice;
    }

    public double getDyPrice() {
        return dyPrice;
    }

    public void setDyPrice(double dyPrice) {
        this.dyPrice = dyPrice;
    }

    public double getKsPrice() {
        return ksPrice;
    }

    public void setKsPrice(double ksPrice) {
        this.ksPrice = ksPrice;
    }

    public int getDyTarget() {
        return dyTarget;
    }

    public void setDyTarget(int dyTarget) {
        this.dyTarget = dyTarget;
    }

    public int getKsTarget() {
        return ksTarget;
    }

    public void setKsTarget(int ksTarget) {
        this.ksTarget = ksTarget;
    }

    public long getDytime() {
        return dytime;
    }

    public void setDytime(long dytime) {
        this.dytime = dytime;
    }

    public long getKstime() {
        return kstime;
    }

    public void setKstime(long kstime) {
        this.kstime = kstime;
    }

    public long getWdtime() {
        return wdtime;
    }

    public void setWdtime(long wdtime) {
        this.wdtime = wdtime;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
