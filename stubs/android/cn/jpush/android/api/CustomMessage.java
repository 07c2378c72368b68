// Stand-in for the JPush push SDK's CustomMessage: the type of JPushMessageReceiver.onMessage.
// Without the push service no message arrives.
package cn.jpush.android.api;

public class CustomMessage {
}
