// Stand-in for Tencent GDT's splash-ad listener (com.qq.e, vendor SDK not served by any registry).
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADPresent();

    void onADClicked();

    void onADTick(long leftTime);

    void onADDismissed();

    void onNoAD(int errorCode);
}
