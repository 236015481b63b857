/*
 * Holds one site message as plain properties filled by its caller. No field is checked or
 * converted here.
 */
package com.pelsaro.and.liuliu.bean;

/**
 * 站内信（landing 为 "0" 表示没有跳转按钮）
 */
public class MessageInfo {
    private int messageId;
    private String title;
    private String content;
    private long send_time;
    /**
     * Starts as "0", so a message keeps the no-button state unless setLanding gives it another
     * value.
     */
    private String landing = "0";
    private String btnTxt;
    /**
     * Kept as an int; this class gives no meaning to its values.
     */
    private int isOpen;
    private String ts;

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSend_time() {
        return send_time;
    }

    public void setSend_time(long send_time) {
        this.send_time = send_time;
    }

    public String getLanding() {
        return landing;
    }

    public void setLanding(String landing) {
        this.landing = landing;
    }

    public String getBtnTxt() {
        return btnTxt;
    }

    public void setBtnTxt(String btnTxt) {
        this.btnTxt = btnTxt;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
