/*
 * Carries an alias operation's result code, message, operation name and data. Only the code is set
 * by the constructor; the other fields stay null until their setters are called.
 */
package com.alranex.powermobile.jpush.manage;

/**
 * 别名操作结果，以 JSON 交给 js：code 200 成功，401 失败
 */
public class SettingAliasResultBean {
    private int code;
    private String msg;
    private String operate;
    private String data;

    public SettingAliasResultBean(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOperate(String operate) {
        this.operate = operate;
    }

    public void setData(String data) {
        this.data = data;
    }
}
