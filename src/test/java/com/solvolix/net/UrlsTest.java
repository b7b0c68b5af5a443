package com.solvolix.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlsTest {
    private static final String SUFFIX = "/format/json/platform/android/category/8/client/neuchild/version/5.2.8";

    @Test
    public void apiUrlsPutPathParametersAroundTheFormatPlatformClientAndVersionSuffix() {
        assertEquals(Urls.getBaseUrl() + "vip/getSomeBooks/user_id/7" + SUFFIX,
                Urls.buildBaseApiUrl("vip/getSomeBooks/user_id/7"));
        assertEquals(Urls.getStoreUrl() + "/bookstoreserver/ad/catid/8" + SUFFIX + "/division/2",
                RequestParams.buildDivisionUrl("2"));
        assertEquals(Urls.getStoreUrl() + "/transaction/purchase/type/0" + SUFFIX + "/receipt/12/user/3",
                RequestParams.buildUserReceiptUrl(12, 3));
    }
}
