/*
 * Receives push SDK callbacks and logs each one at error level through SLog; two of them also feed
 * UserService. A command result with error code 0 triggers UserService.updateAlias, and an alias
 * operation result then records through setAlias whether an alias is in place. The tag, alias,
 * mobile-number and settings-check handlers also pass the message on to the JPushMessageReceiver
 * base methods, while the message, notification, register and connection handlers only log.
 */
package com.solriria.personal.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.solriria.personal.factory.UserService;
import com.work.util.SLog;

/**
 * Every callback runs with the Context given by the SDK; the receiver holds no state of its own,
 * and the alias state it touches lives in UserService.
 */
public class JPushSolririaReceiver extends JPushMessageReceiver {

    @Override
    public void onMessage(Context context, CustomMessage message) {
        SLog.e("[onMessage] " + message);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        SLog.e("[onNotifyMessageOpened] " + message);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        SLog.e("[onMultiActionClicked] 用户点击了通知栏按钮" + intent);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        SLog.e("[onNotifyMessageArrived] " + message);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        SLog.e("[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        SLog.e("[onRegister] " + registrationId);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        SLog.e("[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        SLog.e("[onCommandResult] " + cmdMessage);
        // Any nonzero error code skips the alias update entirely; the command result is still
        // logged above.
        if(cmdMessage.errorCode == 0){
            UserService.getInstance().updateAlias(context);
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        SLog.e("[onTagOperatorResult] " + jPushMessage);
        // Tag results are only logged and passed to the base class; nothing in UserService
        // changes.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        SLog.e("[onCheckTagOperatorResult] " + jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        SLog.e("[onAliasOperatorResult] " + jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
        // This runs after the base call. Only a successful operation on a non-empty alias sets the
        // flag true; a failure leaves it false, so the alias is sent again.
        UserService.getInstance().setAlias(jPushMessage.getErrorCode() == 0 && !TextUtils.isEmpty(jPushMessage.getAlias()));
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        SLog.e("[onMobileNumberOperatorResult] " + jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Here the base method runs before logging, unlike the other overrides, which log first.
        super.onNotificationSettingsCheck(context, isOn, source);
        SLog.e("[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
}
