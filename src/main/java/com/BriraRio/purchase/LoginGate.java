package com.BriraRio.purchase;

/**
 * 需要登录（或绑定手机）才能继续的操作：先登记回调，登录/绑定成功后由登录页面调用。
 */
public class LoginGate {
    private static LoginGate instance;
    private LoginCallback callback;

    public interface LoginCallback {
        void onLoginSuccess();
    }

    public static synchronized LoginGate getInstance() {
        if (instance == null) {
            instance = new LoginGate();
        }
        return instance;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public LoginCallback getCallback() {
        return callback;
    }
}
