/*
 * Holds the event names for interaction statistics as string constants. Only the Chinese text
 * values say what each interaction is; the numbered field names carry no meaning, so read the
 * value before choosing a key. Renaming a field changes only source code, while editing a value
 * changes the string every caller passes. The keys are grouped loosely by screen and flow, in the
 * order they were numbered.
 */
package com.book.utils;

/**
 * Desc 统计App 的一些交互事件名称；
 */
public class StatEventKeys {
    /**
     * These two keys cover the bind-for-red-packet feature on the My page and the download button
     * on the book-coupon page.
     */
    public final static String eventKey01 = "我的页绑定送红包功能";
    public final static String eventKey02 = "领书券页图书的下载按钮点击";
    /**
     * Keys 41 to 49 follow the change-phone flow: the entry click, step one by SMS code or by
     * account password, step two's code and next buttons, and step three's popup.
     */
    public final static String eventKey03 = "更换手机点击次数";
    public final static String eventKey04 = "更换手机第一步_通过手机验证_获取验证码点击次数";
    public final static String eventKey05 = "更换手机第一步_通过手机验证_下一步点击次数";
    public final static String eventKey06 = "通过账号密码验证点击次数";
    public final static String eventKey07 = "更换手机第一步_通过账号密码验证_下一步点击次数";
    public final static String eventKey08 = "通过手机验证点击次数";
    public final static String eventKey09 = "更换手机第二步_获取验证码点击次数";
    public final static String eventKey10 = "更换手机第二步_下一步点击次数";
    public final static String eventKey11 = "更换手机第三步_页面弹出次数";
    /**
     * A success and a failure key, each counting views of the result page.
     */
    public final static String eventKey12 = "领取成功页展现量";
    public final static String eventKey13 = "领取失败页展现量";
    /**
     * Password-box clicks on the bind-phone page, split by whether the plain phone-binding flow or
     * the red-packet flow opened it.
     */
    public final static String eventKey14 = "手机绑定功能_绑定手机页设置密码框点击";
    public final static String eventKey15 = "绑定送红包功能_绑定手机页设置密码框点击";
    /**
     * Settings toggles and actions: sound effects, Wi-Fi-only downloads, fatigue reminders and
     * clearing the cache.
     */
    public final static String eventKey16 = "音效状态切换";
    public final static String eventKey17 = "仅wifi下载状态切换";
    public final static String eventKey18 = "疲劳提示状态切换";
    public final static String eventKey19 = "清除缓存按钮点击";
    /**
     * The About page, and its update button.
     */
    public final static String eventKey20 = "关于我们页";
    public final static String eventKey21 = "关于我们页_更新按钮点击";
    /**
     * Keys 22 to 25 count the choices in the update and install prompts: update, cancel update,
     * install now and cancel install.
     */
    public final static String eventKey22="更新点击次数";
    public final static String eventKey23="取消更新点击次数";
    public final static String eventKey24="立即安装点击次数";
    public final static String eventKey25="取消安装点击次数";

    /**
     * Views of the book detail page.
     */
    public final static String eventKey26 = "书籍详情页展示量";

    /**
     * The splash screen.
     */
    public final static String eventKey27 = "闪屏页";

    /**
     * Keys 28 to 32 cover the VIP read button, the bookshelf floating banner and its close button,
     * the open-now button and the VIP page banner.
     */
    public final static String eventKey28 = "VIP畅读按钮点击";
    public final static String eventKey29 = "书架悬浮窗banner点击";
    public final static String eventKey30 = "书架悬浮窗关闭按钮点击";
    public final static String eventKey31 = "【立即开通】点击量";
    public final static String eventKey32 = "VIP页Banner点击";

    /**
     * Keys 33 to 43 cover leaving the reading engine, the eye-care page, sharing, buying during a
     * trial read, cover and buy clicks, and the register and login buttons.
     */
    public final static String eventKey33 = "退出阅读引擎";
    public final static String eventKey34 = "护眼页面";
    public final static String eventKey35 = "分享事件";
    public final static String eventKey36 = "书籍试读中购买";
    public final static String eventKey37 = "书籍封皮点击次数";
    public final static String eventKey38 = "点击购买";
    public final static String eventKey39 = "注册画面注册按钮点击次数";
    public final static String eventKey40 = "登录画面登录按钮点击次数";
    public final static String eventKey41 = "发现页分享";
    public final static String eventKey42 = "精选专题更多页专题点击";
    public final static String eventKey43 = "续费弹窗取消点击";
    //图书详情页-免费按钮点击
    public final static String eventKey44 = "图书详情页_免费按钮点击";
    //图书详情页免费按钮_由下载状态切换至暂停状态
    public final static String eventKey45 = "图书详情页免费按钮_由下载状态切换至暂停状态";
    //图书详情页免费按钮_由暂停状态切换至下载状态
    public final static String eventKey46 = "图书详情页免费按钮_由暂停状态切换至下载状态";
    //图书详情页-试读按钮点击
    public final static String eventKey47 = "图书详情页_试读按钮点击";
    //图书详情页试读按钮_由下载状态切换至暂停状态
    public final static String eventKey48 = "图书详情页试读按钮_由下载状态切换至暂停状态";
    //图书详情页试读按钮_由暂停状态切换至下载状态
    public final static String eventKey49 = "图书详情页试读按钮_由暂停状态切换至下载状态";
    //已购页图书下载按钮_由下载状态切换至暂停状态
    public final static String eventKey50 = "已购页图书下载按钮_由下载状态切换至暂停状态";
    //已购页图书下载按钮_由暂停状态切换至下载状态
    public final static String eventKey51 = "已购页图书下载按钮_由暂停状态切换至下载状态";
    //书籍详情点击购买事件
    public final static String eventKey52 ="书籍详情页点击购买事件";
    //书籍详情页-打开按钮
    public final static String eventKey53 = "书籍详情页_打开按钮点击";
    //书籍封皮下方-打开按钮点击
    public final static String eventKey54 = "书籍封皮下方_打开按钮点击";
    //"单本详情VIP下载点击"
    public final static String eventKey55 = "单本详情VIP下载点击";
    //系列详情页单本列表VIP按钮点击
    public final static String eventKey56 = "系列详情页单本列表VIP按钮点击";
    //单本详情VIP立即开通点击
    public final static String eventKey57 = "单本详情VIP立即开通点击";
    //系列详情页展现量
    public final static String eventKey58 = "系列详情页展现量";
    //系列详情VIP立即开通点击
    public final static String eventKey59 = "系列详情VIP立即开通点击";
    //已购页图书_下载按钮点击
    public final static String eventKey60 = "已购页图书_下载按钮点击";
    //图书下载完成次数
    public final static String eventKey61 = "图书下载完成次数";
    //红包弹窗_钱袋点击
    public final static String eventKey62 = "红包弹窗_钱袋点击";
    //红包弹窗_钱袋点击_未登录
    public final static String eventKey63 = "红包弹窗_钱袋点击_未登录";
    //红包弹窗_关闭点击
    public final static String eventKey64 = "红包弹窗_关闭点击";
    //红包弹窗_关闭点击_未登录
    public final static String eventKey65 = "红包弹窗_关闭点击_未登录";
    //我的页_领福利点击
    public final static String eventKey66 = "我的页_领福利点击";
    //我的页_领福利点击_未登录
    public final static String eventKey67 = "我的页_领福利点击_未登录";
    //VIP书架续费弹窗
    public final static String eventKey68 = "VIP书架续费弹窗";
    //VIP购买界面
    public final static String eventKey69 = "VIP购买界面";
    //书城画面子标签点击次数
    public final static String eventKey70 = "书城画面子标签点击次数";
    /**
     * Category page clicks, second-level filtering and sorting on sub-category pages.
     */
    public final static String eventKey71 = "分类页点击分类";
    public final static String eventKey72 = "子分类页二次筛选";
    public final static String eventKey73 = "子分类页排序";
    //领书专区系列封皮点击次数
    public final static String eventKey74 = "领书专区系列封皮点击次数";
    //领书专区页面刷新次数
    public final static String eventKey75 = "领书专区页面刷新次数";
    /**
     * The search page and clicks on its recommended tags.
     */
    public final static String eventKey76 = "搜索页";
    public final static String eventKey77 = "搜索页推荐标签点击";
    //搜索偏好
    public final static String eventKey78 = "搜索偏好";
    /**
     * Landing pages for filter and search results, each split by an empty or non-empty result set.
     */
    public final static String eventKey79 = "筛选结果landing页（结果集-空）";
    public final static String eventKey80 = "筛选结果landing页（结果集非空）";
    public final static String eventKey81 = "搜索结果landing页（结果集-空）";
    public final static String eventKey82 = "搜索结果landing页（结果集非空）";
    /**
     * Cover clicks, and the series or single-book title.
     */
    public final static String eventKey83 = "封皮点击";
    public final static String eventKey84 = "系列/单本名称";
    //书架页
    public final static String eventKey85 = "书架页";

    //书架页下载按钮由下载状态切换至暂停状态
    public final static String eventKey86 = "书架页下载按钮由下载状态切换至暂停状态";
    //书架页下载按钮由暂停状态切换至下载状态
    public final static String eventKey87 = "书架页下载按钮由暂停状态切换至下载状态";
    //书架页删除书籍事件
    public final static String eventKey88 = "书架页删除书籍事件";
    //书架页封皮点击开始阅读
    public final static String eventKey89 = "书架页封皮点击开始阅读";
    //已购页书籍的打开按钮点击
    public final static String eventKey90 = "已购页书籍的打开按钮点击";
    //发现页列表点击
    public final static String eventKey91 = "发现页列表点击";
    //我的页
    public final static String eventKey92 = "我的页";
    //图书馆登录入口点击次数
    public final static String eventKey93 = "图书馆登录入口点击次数";
    //我的页手机绑定功能
    public final static String eventKey94 = "我的页手机绑定功能";
}
