// Stand-in for the JPush push SDK's NotificationMessage: the type of the JPushMessageReceiver
// notification callbacks. Without the push service no notification arrives.
package cn.jpush.android.api;

public class NotificationMessage {
}
