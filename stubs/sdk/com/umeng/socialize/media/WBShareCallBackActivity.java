// Stand-in for Umeng share's Weibo callback activity (com.umeng.socialize, a closed share SDK): a plain
// Activity, since no Weibo share is ever started here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
