// Stand-in for the JPush push SDK's CmdMessage: a command result for
// JPushMessageReceiver.onCommandResult. Nothing here issues commands, so none is delivered.
package cn.jpush.android.api;

public class CmdMessage {

    public int errorCode;
}
