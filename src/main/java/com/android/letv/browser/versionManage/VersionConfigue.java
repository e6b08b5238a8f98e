/*
 * Holds the app's distribution-channel settings. The channel name comes from the UMENG_CHANNEL
 * entry of the package's manifest metadata, is checked against a fixed list of channel constants,
 * and is kept in a lazily created singleton. Static factory methods build ready-made
 * SuggestPageItem entries, each with id 1, a fixed address, a localized title, a drawable and an
 * order number that lines up with the values in fixedPosition. The singleton also carries two
 * mutable zhibo settings, a permission flag and an entry position, which other code sets and
 * reads. Nothing here ties those two settings together or requires an order of calls.
 */
package com.android.letv.browser.versionManage;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.android.letv.browser.Browser;
import com.android.letv.browser.R;
import com.android.letv.browser.suggestHomePage.SuggestPageItem;

import java.util.ArrayList;
import java.util.List;

public class VersionConfigue {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed object
     * once another thread has published it.
     */
    private static volatile VersionConfigue instance;

    /**
     * Keeps "MARKET" only when the package lookup in the constructor throws; otherwise the
     * metadata value overwrites it, and that value is null if the key is absent.
     */
    private String channel = "MARKET";// 默认应用市场
    public static final String ZHUOYING = "ZHUOYING";
    public static final String KAIBOER = "KAIBOER";
    public static final String LETVSTORE = "LETVSTORE";
    public static final String DAMAIHEZI = "DAMAIHEZI";
    public static final String SHENMAZHUOMIAN = "SHENMAZHUOMIAN";
    public static final String QIPO = "QIPO";

    public static final String OJINZHI = "OJINZHI";
    /**
     * 小米
     */
    public static final String XIAOMI = "XIAOMI";
    public static final String AIJIA = "AIJIA";
    public static final String GAOQINGFAN = "GAOQINGFAN";
    public static final String WUKONGYAOKONGQI = "WUKONGYAOKONGQI";
    /**
     * 电视猫
     */
    public static final String DIANSHIMAO = "DIANSHIMAO";
    public static final String SUNINGYIGOU = "SUNINGYIGOU";
    /**
     * 应用宝
     */
    public static final String TVYINGYONGBAO = "TVYINGYONGBAO";
    public static final String HUANSHANGDIAN = "HUANSHANGDIAN";
    public static final String ANZHUOSHANGDIAN = "ANZHUOSHANGDIAN";
    public static final String DIANSHIJIA_LETV = "DIANSHIJIA_LETV";
    public static final String DIANSHIJIA = "DIANSHIJIA";
    /**
     * 电视之家
     */
    public static final String DIANSHIZHIJIA = "DIANSHIZHIJIA";
    public static final String DANGBEI = "DANGBEI";
    public static final String SHAFA = "SHAFA";
    public static final String MEIZULIU = "MEIZULIU";
    /**
     * 天猫
     */
    public static final String TIANMAO = "TIANMAO";
    public static final String ALI = "ALI";
    /**
     * 360
     */
    public static final String CHANNEL_360 = "360";
    public static final String DUOLESHICHANG = "DUOLESHICHANG";
    public static final String MIKUTV = "MIKUTV";
    /**
     * 全家和
     */
    public static final String QUANJIAHE = "QUANJIAHE";
    public static final String IFACETVCOM = "IFACETVCOM";

    /**
     * Channels for which isMultipurposeVersion returns false; the match is exact and
     * case-sensitive through String.equals.
     */
    public static final String[] sinpleChannel = {SHAFA, DANGBEI,
            DIANSHIZHIJIA, QIPO, AIJIA, HUANSHANGDIAN, CHANNEL_360,
            DUOLESHICHANG, ALI, ZHUOYING};

    /**
     * Manifest metadata key that getPublishChanel reads the channel name from.
     */
    public static final String umengChannel = "UMENG_CHANNEL";

    /**
     * 列表中固定Position的item
     */
    public static final int[] fixedPosition = {3, 5, 10};

    /**
     * Equals fixedPosition[0]; most channel factories below use it as their order number, while
     * the others use 5 or 10, the other two fixedPosition values.
     */
    public static final int SINPLE_CHANNEL_POSITION = 3;

    /**
     * Static and public, so it is shared by the whole process and is separate from the singleton's
     * own zhibo fields; starts true.
     */
    public static boolean showZhiBo = true;

    /**
     * The first check skips locking once the instance exists, and the second check inside the lock
     * stops two racing threads from each building one.
     */
    public static VersionConfigue getInstance() {
        if (instance == null) {
            synchronized (VersionConfigue.class) {
                if (instance == null) {
                    instance = new VersionConfigue();
                }
            }
        }
        return instance;
    }

    private VersionConfigue() {
        // A NameNotFoundException is swallowed so construction never fails on that lookup, and
        // channel then keeps its "MARKET" default.
        try {
            channel = getPublishChanel();
        } catch (NameNotFoundException e) {
        }
    }

    /**
     * 当前发布渠道在 sinpleChannel 中时返回 false，否则返回 true
     *
     * @return boolean
     */
    public static boolean isMultipurposeVersion() {
        // Reads the manifest metadata directly, not the singleton's channel field, so setChannel
        // has no effect on the result. getPublishChanel runs again on every loop pass, and a
        // NameNotFoundException on any pass leaves through the catch and yields true. A null
        // channel never equals a list entry, so it also yields true. For example, SHAFA matches
        // index 0 and returns false at once.
        try {
            for (int i = 0; i < sinpleChannel.length; i++) {
                if (sinpleChannel[i].equals(getPublishChanel())) {
                    return false;
                }
            }
        } catch (NameNotFoundException e) {
        }
        return true;
    }

    /**
     * Asks the package manager for this app's own ApplicationInfo with GET_META_DATA, the flag
     * that makes metaData filled in, then returns the UMENG_CHANNEL string. Bundle.getString gives
     * null when the key is missing. Browser.getBrowserApp() must already be available. Each call
     * repeats the lookup, since nothing is cached.
     */
    public static String getPublishChanel() throws NameNotFoundException {

        ApplicationInfo appInfo = Browser
                .getBrowserApp()
                .getPackageManager()
                .getApplicationInfo(Browser.getBrowserApp().getPackageName(),
                        PackageManager.GET_META_DATA);
        return appInfo.metaData.getString(umengChannel);
    }

    /**
     * Returns a new list on every call, with each fixed position shifted up by one: {3, 5, 10}
     * becomes [4, 6, 11]. The public source array is read at call time, so changes to it show up
     * in later results.
     */
    public static List<Integer> getFixedPosition() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < fixedPosition.length; i++) {
            items.add(fixedPosition[i] + 1);
        }
        return items;
    }

    /**
     * Like every factory below, this creates a fresh item on each call with id 1 and a null image
     * URL, so these items cannot be told apart by id. The title is looked up in the string
     * resources when the method runs.
     */
    public static SuggestPageItem getNewShafa() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://app.shafa.com/?source=letv_browser_tv");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.shafawang));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.shafa);
        return suggestPageItem;
    }

    public static SuggestPageItem getNewDangbei() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://www.dangbei.com/db/mobile/letv.html");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.dangbei));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.dangbei);
        return suggestPageItem;
    }

    /**
     * Uses order 10 rather than the channel position, matching the last fixedPosition value.
     */
    public static SuggestPageItem getYingshisouso() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://down.znds.com/apk/vod/2015/0429/2211.html");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.yingshisouso));
        suggestPageItem.setOrderNum(10);
        suggestPageItem.setDrawableId(R.drawable.yingshisouso);
        return suggestPageItem;
    }

    public static SuggestPageItem getNewXiangkanzhushou() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://fs.xiangkanzs.com/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.dianshizhijia));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.dianshizhijia);
        return suggestPageItem;
    }

    /**
     * Order 5 matches the middle fixedPosition value.
     */
    public static SuggestPageItem getQSP() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://www.qsptv.com/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(R.string.qsp));
        suggestPageItem.setOrderNum(5);
        suggestPageItem.setDrawableId(R.drawable.qsp);
        return suggestPageItem;
    }

    /**
     * Shares order 5 with getQSP and getHuanSheQu, so a list built from more than one of them
     * holds equal order numbers.
     */
    public static SuggestPageItem getSuNingYiGou() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://www.suning.com/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.suningyigou));
        suggestPageItem.setOrderNum(5);
        suggestPageItem.setDrawableId(R.drawable.suningyigou);
        return suggestPageItem;
    }

    /**
     * Order 10, the same as getYingshisouso and getPengFuWang.
     */
    public static SuggestPageItem getLetvYunpan() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://cloud.letv.com/m/tvt.html");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(R.string.letvcloud));
        suggestPageItem.setOrderNum(10);
        suggestPageItem.setDrawableId(R.drawable.leshiyunpan);
        return suggestPageItem;
    }

    public static SuggestPageItem getPengFuWang() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://pengfu.tiexue.net/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(R.string.pengfu));
        suggestPageItem.setOrderNum(10);
        suggestPageItem.setDrawableId(R.drawable.pengfu);
        return suggestPageItem;
    }

    /**
     * The channel factories from here to getDuoleshichang differ only in address, title and
     * drawable. All of them use SINPLE_CHANNEL_POSITION as the order.
     */
    public static SuggestPageItem getAiJia() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://app.ijiatv.com/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.aijia));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.aijia);
        return suggestPageItem;
    }

    public static SuggestPageItem getQiPo() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://down.7po.com");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.qipo));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.qipo);
        return suggestPageItem;
    }

    public static SuggestPageItem getHuanShangDian() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://www.tvhuan.com/huanstore/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.huanshangdian));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.huanshangdian);
        return suggestPageItem;
    }

    public static SuggestPageItem get360() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://tv.360.cn/zhushou");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.channel360));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.channel360);
        return suggestPageItem;
    }

    public static SuggestPageItem getDuoleshichang() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://api.tv.duohappy.cn/fei/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.duoleshichang));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.duoleshichang);
        return suggestPageItem;
    }

    /**
     * Same address, title and drawable as getQSP, but ordered at SINPLE_CHANNEL_POSITION (3)
     * instead of 5.
     */
    public static SuggestPageItem getALI() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://www.qsptv.com/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.qsp));
        suggestPageItem.setOrderNum(SINPLE_CHANNEL_POSITION);
        suggestPageItem.setDrawableId(R.drawable.qsp);
        return suggestPageItem;
    }

    /**
     * Order 5, the middle fixedPosition value, shared with getQSP and getSuNingYiGou.
     */
    public static SuggestPageItem getHuanSheQu() {
        SuggestPageItem suggestPageItem = new SuggestPageItem();
        suggestPageItem.setId(1);
        suggestPageItem.setUrl("http://bbs.tvhuan.com/");
        suggestPageItem.setImageUrl(null);
        suggestPageItem.setTitle(Browser.getBrowserApp().getString(
                R.string.huanshequ));
        suggestPageItem.setOrderNum(5);
        suggestPageItem.setDrawableId(R.drawable.huanshequ);
        return suggestPageItem;
    }

    /**
     * Returns the value set by the constructor or by a later setChannel call, which may be null if
     * the metadata key was absent.
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Changes only this singleton's copy. The manifest metadata, getPublishChanel and
     * isMultipurposeVersion are not affected.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * False until setGuangdianPermitted is called; it is stored and returned as is, with no link
     * to the static showZhiBo flag.
     */
    private boolean showZhiboIfGuangdianPermitted = false;

    public void setGuangdianPermitted(boolean isPermitted) {
        showZhiboIfGuangdianPermitted = isPermitted;
    }

    public boolean isGuangdianPermitted() {
        return showZhiboIfGuangdianPermitted;
    }

    /**
     * Starts at 0 and is stored exactly as given, with no range check against any list size.
     */
    private int zhiboEntryPosition = 0;

    public void setZhiboEntryPosition(int position) {
        zhiboEntryPosition = position;
    }

    public int getZhiboEntryPosition() {
        return zhiboEntryPosition;
    }
}
