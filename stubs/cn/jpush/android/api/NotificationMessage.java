/* Stand-in for the push service's client library: a notification the service showed. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public int platform;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", title=" + notificationTitle + ", extras=" + notificationExtras + "}";
    }
}
