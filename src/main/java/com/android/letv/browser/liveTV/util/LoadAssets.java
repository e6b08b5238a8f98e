/*
 * Loads live-TV channel configuration from app assets and from a local text file, and copies asset
 * files out to storage. parseChannelClassSort reads an XML asset into the static categoryIDList,
 * categoryMap and deleteChannelList. sortChannel reads those statics to drop deleted channels and
 * group the rest into category buckets, so the parse must run first. loadDefinedChannel turns
 * lines of a text file into ChannelInfo and ChannelStreamMode entries in maps the caller supplies,
 * using getCodeType to pick the charset. copyAssetsFile compares sizes through getAssertFileSize
 * and calls copy when the stored file differs from the asset.
 */
package com.android.letv.browser.liveTV.util;

import android.content.Context;
import android.util.Xml;

import com.android.letv.browser.common.core.debug.logger.Logger;
import com.android.letv.browser.common.utils.CharUtil;
import com.android.letv.browser.liveTV.model.ChannelStreamMode;
import com.android.letv.browser.sdk.api.model.ChannelInfo;
import com.android.letv.browser.sdk.api.model.ChannelWrapList.ChannelWrap;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class LoadAssets {

    public static String TAG = "LoadAssets";

    /**
     * Element and attribute names read by parseChannelClassSort; id is an attribute on both
     * category and channel elements.
     */
    private static String XML_TAG_SORT = "sort";
    private static String XML_TAG_CATEGORY = "category";
    private static String XML_TAG_CHANNEL = "channel";

    private static String XML_TAG_DELETE = "delete";
    private static String XML_TAG_ID = "id";
    /**
     * Stays null until a delete element is parsed. Once it is non-null, every later channel
     * element is added here instead of to its category, and sortChannel skips channels whose
     * channel_ename is in this list.
     */
    public static ArrayList<String> deleteChannelList = null;

    /**
     * Created afresh on each sort element and keyed by the category id attribute; each value holds
     * the channel ids listed under that category in document order.
     */
    public static Map<String, ArrayList<String>> categoryMap = null;
    /**
     * Category ids in the order their closing tags were seen, which is the order sortChannel
     * walks. It is only appended to, never cleared, so each parse adds its ids after those already
     * present.
     */
    public static ArrayList<String> categoryIDList = new ArrayList<String>();

    /**
     * Pull-parses the named asset as UTF-8. A category is recorded only at its end tag, and only
     * into the map that an enclosing sort element created, so sort has to be an outer element. Any
     * exception stops the parse and is logged, leaving whatever state was built so far; the stream
     * is closed in finally.
     */
    public static void parseChannelClassSort(Context context, String xmlName) {

        String cname = "";
        InputStream is = null;
        ArrayList<String> channelIDList = null;
        try {
            XmlPullParser parser = Xml.newPullParser();

            is = context.getResources().getAssets().open(xmlName);
            parser.setInput(is, "utf-8");// 设置要解析的文件

            int eventType = parser.getEventType();
            boolean next = true;
            while (next) {
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    next = false;
                    break;
                }
                // getName is null for text and document events, but only the start-tag and end-tag
                // branches below read it.
                String tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (tagName.equals(XML_TAG_SORT)) {
                            categoryMap = new HashMap<String, ArrayList<String>>();
                        } else if (tagName.equals(XML_TAG_CATEGORY)) {
                            // getAttributeValue with a null namespace returns null when the
                            // attribute is absent, so a category without an id is stored under a
                            // null key.
                            cname = parser.getAttributeValue(null, XML_TAG_ID);

                            channelIDList = new ArrayList<String>();
                        } else if (tagName.equals(XML_TAG_CHANNEL)) {
                            // channels listed after the delete tag are collected as deleted ones
                            if (deleteChannelList == null) {
                                channelIDList.add(parser.getAttributeValue(null, XML_TAG_ID));
                            }
                            else {
                                deleteChannelList.add(parser.getAttributeValue(null, XML_TAG_ID));
                            }
                        } else if (tagName.equals(XML_TAG_DELETE)) {
                            deleteChannelList = new ArrayList<String>();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The collected channel list is stored under cname when its category
                        // closes; channels that follow a delete element are not part of it.
                        if (tagName.equalsIgnoreCase(XML_TAG_CATEGORY) && channelIDList != null) {
                            categoryIDList.add(cname);
                            categoryMap.put(cname, channelIDList);
                        }
                        break;
                }
                eventType = parser.next();
            }

        }
        catch (Exception e) {
            Logger.d(TAG, "parseChannelClassSort: cause Exception", e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the channel list grouped by category from the parsed XML statics. Channels are
     * keyed by channel_ename, so a later duplicate replaces an earlier one, and names in
     * deleteChannelList are dropped. Each listed id is removed from the map once claimed, so a
     * channel named in two categories lands in whichever comes first in categoryIDList. Only ids
     * 11 through 20 have buckets, and channels listed under other ids stay unclaimed. categoryMap
     * must be filled whenever categoryIDList is non-empty.
     */
    public static List<ChannelWrap> sortChannel(List<ChannelWrap> channelLists) {
        List<ChannelWrap> list = new ArrayList<ChannelWrap>();

        // One bucket per supported category id; the output joins them in numeric order 11 to 20,
        // whatever order the XML used.
        List<ChannelWrap> list_11 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_12 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_13 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_14 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_15 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_16 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_17 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_18 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_19 = new ArrayList<ChannelWrap>();
        List<ChannelWrap> list_20 = new ArrayList<ChannelWrap>();


        Map<String, ChannelWrap> tempMap = new HashMap<String, ChannelWrap>();
        for (ChannelWrap cw : channelLists) {
            if (deleteChannelList != null && deleteChannelList.contains(cw.getChannelInfo().channel_ename)) {
                continue;
            }
            else {
                tempMap.put(cw.getChannelInfo().channel_ename, cw);
            }
        }

        // Example: categoryIDList is [12, 11], category 12 lists B then A, and category 11 lists
        // A. B and A both go to list_12 in that order with channelCategory 12, and list_11 stays
        // empty because A was already removed.
        for (String ctg : categoryIDList) {
            ArrayList<String> value = categoryMap.get(ctg);
            if (value != null && value.size() > 0) {
                for (String channelID : value) {
                    // Ids not present in the incoming list are skipped; each claimed channel has
                    // its channelCategory overwritten with the category id.
                    if ("11".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_11.add(tdc);
                        }
                    } else if ("12".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_12.add(tdc);
                        }
                    } else if ("13".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_13.add(tdc);
                        }
                    } else if ("14".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_14.add(tdc);
                        }
                    } else if ("15".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_15.add(tdc);
                        }
                    } else if ("16".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_16.add(tdc);
                        }
                    } else if ("17".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_17.add(tdc);
                        }
                    } else if ("18".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_18.add(tdc);
                        }
                    } else if ("19".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_19.add(tdc);
                        }
                    } else if ("20".equals(ctg)) {
                        if (tempMap.containsKey(channelID)) {
                            ChannelWrap tdc = tempMap.remove(channelID);
                            tdc.getChannelInfo().channelCategory = ctg;
                            list_20.add(tdc);
                        }
                    }
                }
            }
        }


        // channels not assigned to any category go to category 14
        if (tempMap.size() > 0) {


            // Leftovers are added after the XML-ordered entries already in list_14, in HashMap
            // iteration order, which is not defined.
            Iterator<String> keys = tempMap.keySet().iterator();
            while (keys.hasNext()) {
                ChannelWrap cm = tempMap.get(keys.next());
                cm.getChannelInfo().channelCategory = "14";
                list_14.add(cm);
            }
        }


        list.addAll(list_11);
        list.addAll(list_12);
        list.addAll(list_13);
        list.addAll(list_14);
        list.addAll(list_15);
        list.addAll(list_16);
        list.addAll(list_17);
        list.addAll(list_18);
        list.addAll(list_19);
        list.addAll(list_20);


        return list;
    }


    /**
     * Parses a text file of user-defined channels, one name and stream URL per line. It adds to
     * the caller's maps, keyed by channel_ename and by stream key respectively. A missing path or
     * a directory leaves both maps untouched. Any exception stops reading and is printed, keeping
     * the entries added so far.
     */
    public static void loadDefinedChannel(Map<String, ChannelInfo> channelMap, Map<String, ChannelStreamMode> channelStreamMap, String path) {


        try {
            File file = new File(path);

            String encoding = getCodeType(file);
            // getCodeType returns null when it cannot open the file, as for a missing path, and
            // UTF-8 is used in that case.
            encoding = encoding == null || "".equals(encoding) ? "UTF-8" : encoding;


            if (file.isFile() && file.exists()) { // 判断文件是否存在

                InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);
                try {
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;

                while ((lineTxt = bufferedReader.readLine()) != null) {

                    if (lineTxt.trim().length() > 0) {
                        String[] txts = null;

                        int count = 0;
                        // An ASCII comma takes priority over a full-width comma. Either one sets
                        // count to 2 whatever the number of fields, so any fields after the second
                        // are ignored.
                        if (lineTxt.contains(",")) {
                            txts = lineTxt.split(",");
                            count = 2;
                        } else if (lineTxt.contains("，")) {
                            txts = lineTxt.split("，");
                            count = 2;
                        } else {
                            // Runs of spaces split into empty strings. The loop packs the
                            // non-empty tokens to the front and counts them. Example: name, two
                            // spaces, url splits into [name, "", url], which packs to [name, url]
                            // with count 2.
                            txts = lineTxt.split(" ");
                            for (int i = 0; i < txts.length; i++) {
                                if (!txts[i].equals("")) {
                                    txts[count] = txts[i];
                                    count++;
                                }
                            }
                        }
                        // Lines with fewer than two fields are skipped.
                        if (count >= 2) {

                            ChannelInfo cm = new ChannelInfo();
                            cm.channelCategory = "5";
                            cm.sourceId = "1111";

                            if (count == 2) {
                                // All whitespace is stripped from the name, not just its ends,
                                // while the URL is only trimmed.
                                cm.channelName = new String(txts[0].replaceAll("\\s", "").getBytes("UTF-8"), "UTF-8");
                                cm.streamUrl = txts[1].trim();
                            } else if (count == 3) {
                                cm.channelName = new String(txts[0].replaceAll("\\s", "").getBytes("UTF-8"), "UTF-8");
                                cm.streamUrl = txts[1].trim();
                            }

                            cm.channelName = CharUtil.removeIllegalCharacter(cm.channelName);

                            // The hash of the cleaned name serves as both channel_ename and
                            // channelId, so lines with the same cleaned name map to one channel.
                            cm.channel_ename = CharUtil.stringToMD5(cm.channelName);
                            cm.channelId = cm.channel_ename;

                            Logger.d(TAG, "-----channelName=" + cm.channelName + ";length=" + cm.channelName.length() + ";bytes=" + cm.channelName.getBytes() + ";      ename=" + cm.channel_ename + ";          streamUrl=" + cm.streamUrl);


                            ChannelStreamMode csm = new ChannelStreamMode();
                            csm.channelEname = cm.channel_ename;

                            // The stream key hashes ename plus URL. Repeating a name with a new
                            // URL therefore adds another stream under the same channel, while an
                            // exact duplicate line adds nothing.
                            csm.rate = CharUtil.stringToMD5(cm.channel_ename + cm.streamUrl);
                            csm.tv = cm.streamUrl;
                            csm.rate_type = "1111";

                            // For a name already in channelMap, the first ChannelInfo is kept and
                            // only an unseen stream is added; a new name adds both entries.
                            if (channelMap.containsKey(cm.channel_ename)) {
                                if (!channelStreamMap.containsKey(csm.rate)) {
                                    channelStreamMap.put(csm.rate, csm);
                                }
                            } else {
                                channelStreamMap.put(csm.rate, csm);
                                channelMap.put(cm.channel_ename, cm);

                            }
                        }
                    }
                }
                } finally {
                    // Closing the reader also closes the FileInputStream it wraps.
                    read.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an asset to newPath/name only if that file does not already exist. mkdir creates just
     * the last directory level, so the parent of newPath must already exist. Errors, including a
     * missing asset, are printed rather than thrown.
     */
    public static void copy(Context context, String oldPath, String newPath, String name) {
        String newName = newPath + "/" + name;
        File file = new File(newPath);
        if (!file.exists()) {
            file.mkdir();
        }


        Logger.d(TAG, "copy benin filename=" + newName);

        try {
            File newFile = new File(newName);
            if (!newFile.exists()) {

                Logger.d(TAG, "file not exists");
                InputStream is = context.getResources().getAssets().open(oldPath);
                FileOutputStream fos = null;
                boolean done = false;
                try {
                    fos = new FileOutputStream(newName);
                    // Copies in 7168-byte chunks until read reports no more bytes.
                    byte[] buffer = new byte[1024 * 7];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) > 0) {// 循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                    }
                    fos.close();// 关闭输出流
                    // done is set only after a full write and close. Otherwise the finally block
                    // closes the stream and deletes the partial file, so a later call will not
                    // treat a truncated file as already copied.
                    done = true;
                } finally {
                    if (!done && fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!done) {
                        newFile.delete();
                    }
                    is.close();// 关闭输入流
                }

                // Reached only if nothing above threw.
                Logger.d(TAG, "copy successful");
            } else {
                Logger.d(TAG, "file exists");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "copy end");

    }

    /**
     * Refreshes the stored copy when its length differs from the asset size. The old file is
     * deleted first because copy does nothing when the target already exists.
     */
    public static void copyAssetsFile(Context context, String src, String destPath, String destName) {
        File oldFile = new File(destPath + "/" + destName);
        long size = getAssertFileSize(context, src);
        Logger.d(TAG, "copyAssetsFile");
        if (oldFile.exists() && oldFile.length() == size) {
            Logger.d(TAG, "file is new");
        } else {
            if (oldFile.exists()) oldFile.delete();
            copy(context, src, destPath, destName);
        }

    }

    /**
     * Uses available() on a freshly opened asset stream as the file size. It returns 0 if the
     * asset cannot be opened, and copyAssetsFile would then treat an existing empty file as up to
     * date.
     */
    public static long getAssertFileSize(Context context, String fileName) {
        long length = 0;
        try {
            InputStream is = context.getAssets().open(fileName); // 输出的是byte
            try {
                length = is.available();
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * Guesses the charset from the first two bytes: FF FE maps to Unicode, FE FF to UTF-16BE, EF
     * BB (the start of the UTF-8 byte-order mark) to UTF-8, and anything else to GBK. Returns null
     * if the file cannot be opened.
     */
    public static String getCodeType(File file) {

        String code = null;
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));

            int b1 = bis.read();
            int b2 = bis.read();
            // read returns -1 at end of file, so an empty file gives (-1 << 8) + -1 = -257, which
            // falls through to GBK.
            int head = (b1 << 8) + b2;
            switch (head) {
                case 0xFFFE:
                    code = "Unicode";
                    break;
                case 0xFEFF:
                    code = "UTF-16BE";
                    break;
                case 0xEFBB:
                    code = "UTF-8";
                    break;
                default:
                    code = "GBK";
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return code;
    }
}
