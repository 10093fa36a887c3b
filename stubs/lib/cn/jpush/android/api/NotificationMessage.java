// Stand-in for JPush's NotificationMessage: the fields of an opened notification.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
    public String notificationTitle;
    public String notificationContent;
}
