/*
 * Empty subclass of the Umeng Weibo share callback activity that adds no behaviour of its own.
 */
package com.BriraRio;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
