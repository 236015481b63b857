/*
 * Carries the code and msg fields that every response bean extending it shares.
 */
package com.pelsaro.and.liuliu.bean;

import java.io.Serializable;

public class BaseData implements Serializable{
    public int code;
    public String msg;
}
