/*
 * Holds a list of system broadcast messages kept newest first: appendSystemBroadcastMessage
 * inserts at index 0 and getLastMessage reads index 0. hasData guards the read paths against a
 * null data or an empty list. getUnReadCounter and refreshSystemBroadcastMessage walk the list,
 * skip null entries and match messages by messageId through equals. generateBy builds a
 * one-message instance.
 */
package com.pelsaro.and.liuliu.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NIMSystemBroadcastMessage extends BaseData {
    public NIMSystemBroadcastMessageData data;

    public static class NIMSystemBroadcastMessageData implements Serializable{
        public List<SystemBroadcastMessage> list;
    }

    public boolean hasData(){
        if(data == null){
            return false;
        }
        return data.list != null && !data.list.isEmpty();
    }

    /**
     * Returns null when data or list is null or the list is empty, because the resulting exception
     * is caught.
     */
    public SystemBroadcastMessage getLastMessage(){
        try{
            return data.list.get(0);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Counts non-null entries whose opened is not 1. For example, opened values 1, 0, 2 plus a
     * null entry give 2.
     */
    public int getUnReadCounter(){
        if(!hasData()){
            return 0;
        }
        int counter = 0;
        for (SystemBroadcastMessage msg:data.list){
            if(msg == null){
                continue;
            }
            if(msg.opened ==1){
                continue;
            }
            counter++;
        }
        return counter;
    }

    /**
     * Creates data and list on demand, so this works on a fresh instance; a null msg is inserted
     * as well.
     */
    public void appendSystemBroadcastMessage(SystemBroadcastMessage msg){
        if(data == null){
            data = new NIMSystemBroadcastMessageData();
        }
        if(data.list == null){
            data.list = new ArrayList<>();
        }
        data.list.add(0, msg);
    }

    /**
     * Copies only opened onto the first entry with the same messageId; other fields are left
     * unchanged, and nothing happens if no entry matches.
     */
    public void refreshSystemBroadcastMessage(SystemBroadcastMessage msg){
        if(!hasData()){
            return;
        }
        if(msg == null){
            return;
        }
        for (SystemBroadcastMessage m:data.list){
            if (m == null){
                continue;
            }
            if(m.equals(msg)){
                m.opened = msg.opened;
                break;
            }
        }

    }

    /**
     * A null msg gives an empty list, so hasData is false on the result.
     */
    public static NIMSystemBroadcastMessage generateBy(SystemBroadcastMessage msg) {
        NIMSystemBroadcastMessage result = new NIMSystemBroadcastMessage();
        result.data = new NIMSystemBroadcastMessageData();
        result.data.list = new ArrayList<>();
        if(msg != null){
            result.data.list.add(msg);
        }
        return result;
    }

    public static class SystemBroadcastMessage implements Serializable {
        @SerializedName("id")
        public int messageId;
        public String title;
        public String content;
        public int opened;
        public String landing;
        @SerializedName("send_time")
        public long sendTime;
        public String ts;
        @SerializedName("btn_txt")
        public String btnTxt;

        /**
         * Two messages are equal when their messageId values match, whatever the other fields
         * hold; any other object type falls back to identity equality.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj instanceof SystemBroadcastMessage){
                SystemBroadcastMessage second = ((SystemBroadcastMessage) obj);
                return second.messageId == messageId;
            }
            return super.equals(obj);
        }
    }
}
