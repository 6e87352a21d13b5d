/*
 * Keeps a single shared queue of pending alias requests and sends them to JPush. Each request is
 * keyed by an integer that is also passed to JPush as the request sequence. setData files a bean
 * under that key, and start sends every bean not yet marked as sent. MyJPushMessageReceiver later
 * looks up the bean by the sequence in the result, retries or reports it, and then removes it.
 * JPushCodeToMessage turns result codes into the Chinese text that the failure callback reports.
 */
package com.alranex.powermobile.jpush.manage;

import cn.jpush.android.api.JPushInterface;

import com.alranex.powermobile.config.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定极光别名
 */
public class JpushAliasManager {
    /**
     * The key is the sequence given to JPush, which comes back in the result callback; entries
     * stay until removeData is called.
     */
    private Map<Integer, AliasLogicBean> data;
    private static volatile JpushAliasManager instance;

    public JpushAliasManager() {
        data = new HashMap<Integer, AliasLogicBean>();
    }

    /**
     * Returns the live map, so callers that change it change the queue itself.
     */
    public Map<Integer, AliasLogicBean> getData() {
        return data;
    }

    public AliasLogicBean getData(int sequence) {
        return data.get(sequence);
    }

    public AliasLogicBean removeData(int sequence) {
        return data.remove(sequence);
    }

    public void setData(AliasLogicBean obj) {
        // AliasLogicBean does not override hashCode, so the key is the object's identity hash;
        // adding the same bean again only replaces its own entry.
        data.put(obj.hashCode(), obj);
    }

    /**
     * Lazy creation with double-checked locking: the unlocked check skips the lock once the
     * instance exists, and the second check inside the lock stops two threads from each creating
     * one; volatile makes the finished object visible to other threads.
     */
    public static JpushAliasManager getInstance() {
        if (instance == null) {
            //避免多线程环境
            synchronized (JpushAliasManager.class) {
                if (instance == null) {
                    instance = new JpushAliasManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置或删除别名
     */
    public void start() {
        // An empty map does nothing, so a call before any setData is harmless.
        if (this.data != null && this.data.size() > 0) {
            for (Map.Entry<Integer, AliasLogicBean> entry : this.data.entrySet()) {
                AliasLogicBean val = entry.getValue();
                // The bean is marked before the SDK call, so a later start, such as on the next
                // connection event, does not send it again.
                if (!val.isLogic() && val != null) {
                    //标记为已经进行过逻辑处理
                    val.setLogic(true);
                    // Type 1 sets the alias and type 2 deletes it, each using the map key as the
                    // sequence; any other type is marked as sent but nothing is sent.
                    if (val.getType() == 1) {
                        JPushInterface.setAlias(MyApplication.context, entry.getKey(), val.getAlias());
                    } else if (val.getType() == 2) {
                        JPushInterface.deleteAlias(MyApplication.context, entry.getKey());
                    }
                }
            }
        }
    }

    /**
     * JPush返回码转换为中文提示
     *
     * @param code int
     * @return string
     */
    public static String JPushCodeToMessage(int code) {
        // This is the fallback for codes not listed below; for example, code 42 yields the text
        // followed by 42.
        String s = "未知错误，错误码: " + code;

        switch (code) {
            case -997:
                s = "注册失败/登录失败";
                break;
            case -996:
                s = "网络连接断开";
                break;
            case -994:
                s = "网络连接超时";
                break;
            case 1005:
                s = "包名和 AppKey 不匹配";
                break;
            case 1008:
                s = "AppKey 非法";
                break;
            case 1009:
                s = "当前的 appkey 下没有创建 Android 应用；你所使用的 SDK 版本低于 1.8.2。";
                break;
            case 6001:
                s = "无效的设置";
                break;
            case 6002:
                s = "设置超时";
                break;
            case 6003:
                s = "alias 字符串不合法";
                break;
            case 6004:
                s = "alias 超长。最多 40 个字节";
                break;
            case 6005:
                s = "某一个 tag 字符串不合法";
                break;
            case 6006:
                s = "某一个 tag 超长。一个 tag 最多 40个字节";
                break;
            case 6007:
                s = "tags 数量超出限制。最多 1000 个";
                break;
            case 6008:
                s = "tag 超出总长度限制";
                break;
            case 6009:
                s = "未知错误";
                break;
            case 6011:
                s = "短时间内操作过于频繁";
                break;
            case 6012:
                s = "在 JPush 服务 stop 状态下设置了 tag 或 alias 或手机号码";
                break;
            // Codes 6013 and 6018 share the same message.
            case 6013:
            case 6018:
                s = "用户设备时间轴异常";
                break;
            case 6014:
                s = "服务器繁忙,建议重试";
                break;
            case 6015:
                s = "appkey 在黑名单中";
                break;
            case 6016:
                s = "无效用户";
                break;
            case 6017:
                s = "无效请求";
                break;
            case 6019:
                s = "查询请求已过期";
                break;
            case 6020:
                s = "tag/alias 操作暂停";
                break;
            case 6021:
                s = "tags 操作正在进行中，暂时不能进行其他 tags 操作";
                break;
            case 6022:
                s = "alias 操作正在进行中，暂时不能进行其他 alias 操作 ";
                break;
            case 6023:
                s = "手机号码不合法";
                break;
            case 6024:
                s = "服务器内部错误";
                break;
            case 6025:
                s = "手机号码太长";
                break;
            case 6026:
                s = "数据包体过大";
                break;
            case 6027:
                s = "别名绑定的设备数超过限制";
                break;
            // Codes with no case keep the fallback text set above, which includes the code.
            default:
                break;
        }

        return s;
    }
}
