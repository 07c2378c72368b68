/*
 * Keeps the signed-in User in memory and as JSON in shared preferences, so getUser survives
 * restarts and never returns null. It also records whether the push alias has been set, so
 * updateAlias calls JPush only until setAlias(true) is reported; remove clears both.
 */
package com.solriria.personal.factory;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.http.network.task.ObjectMapperFactory;
import com.work.api.open.model.User;
import com.work.util.SharedUtils;

public class UserService {

    private static final String USER_DATA_KEY = "user_data_key";

    private static UserService INSTANCE;

    private User mCurrentUser;

    /**
     * 推送别名是否有效
     */
    private boolean isAlias;

    public static UserService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserService();
        }
        return INSTANCE;
    }

    private UserService() {
    }

    /**
     * Null is ignored, so save cannot clear the stored user; remove does that.
     */
    public void save(User user) {
        if (user == null) {
            return;
        }
        mCurrentUser = user;
        SharedUtils.putData(USER_DATA_KEY, ObjectMapperFactory.getObjectMapper().model2JsonStr(mCurrentUser));
    }

    public void remove() {
        mCurrentUser = null;
        isAlias = false;
        SharedUtils.removeData(USER_DATA_KEY);
    }

    /**
     * 推送别名是否设置成功
     *
     * @param isAlias
     */
    public void setAlias(boolean isAlias) {
        this.isAlias = isAlias;
    }

    /**
     * Uses the user's token as the JPush alias with sequence 0. It is skipped once the alias is
     * marked as set, or when the token is empty.
     */
    public void updateAlias(Context context) {
        // 设置推送别名
        if (!isAlias && !TextUtils.isEmpty(getUser().getToken())) {
            JPushInterface.setAlias(context, 0, getUser().getToken());
        }
    }

    public User getUser() {
        // On a miss, the user is restored from preferences, and bad JSON is ignored. A fresh User
        // is cached and returned but never saved.
        if (mCurrentUser == null) {
            String strJson = SharedUtils.getString(USER_DATA_KEY);
            if (!TextUtils.isEmpty(strJson)) {
                try {
                    mCurrentUser = ObjectMapperFactory.getObjectMapper().json2Model(strJson, User.class);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        if (mCurrentUser == null) {
            mCurrentUser = new User();
        }
        return mCurrentUser;
    }


}
