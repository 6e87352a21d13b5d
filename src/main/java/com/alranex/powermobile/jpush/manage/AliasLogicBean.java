/*
 * Holds one pending JPush alias request: the alias, whether it sets or deletes, the names of the
 * JS functions to call on success or failure, a retry count and a flag that marks it as sent.
 * JpushAliasManager queues and sends these beans, and MyJPushMessageReceiver reads them back when
 * JPush returns a result.
 */
package com.alranex.powermobile.jpush.manage;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 极光别名操作数据
 */
public class AliasLogicBean {
    private String alias;
    /**
     * 操作类型：1 设置别名，2 删除别名
     */
    private int type;
    /**
     * 设置成功的会回调的js方法
     */
    private String successFunction;
    /**
     * 设置失败的会回调的js方法
     */
    private String failFunction;
    /**
     * 设置错误的次数
     */
    private int errorIndex;
    /**
     * Set to true by JpushAliasManager.start once the request has been sent, so later start calls
     * skip this bean.
     */
    private boolean isLogic;

    /**
     * Only the type is set here; alias and both callback names stay null until their setters are
     * called.
     */
    public AliasLogicBean(@Type int type) {
        this.type = type;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public int getType() {
        return type;
    }

    public void setType(@Type int type) {
        this.type = type;
    }

    public String getSuccessFunction() {
        return successFunction;
    }

    public void setSuccessFunction(String successFunction) {
        this.successFunction = successFunction;
    }

    public String getFailFunction() {
        return failFunction;
    }

    public void setFailFunction(String failFunction) {
        this.failFunction = failFunction;
    }

    public int getErrorIndex() {
        return errorIndex;
    }

    public void setErrorIndex(int errorIndex) {
        this.errorIndex = errorIndex;
    }


    public boolean isLogic() {
        return isLogic;
    }

    public void setLogic(boolean logic) {
        isLogic = logic;
    }

    /**
     * Has no members and source retention, so it only marks int parameters; nothing checks it at
     * runtime and any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
