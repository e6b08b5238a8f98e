package com.android.letv.browser.util;

import android.text.TextUtils;

import com.android.letv.browser.UrlUtils;
import android.util.Log;
import android.util.Patterns;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {

	private static final String TAG = UrlUtil.class.getSimpleName();

	public static final String HTTP_PROTOCOL = "http://";

	public static final String HTTPS_PROTOCOL = "https://";

	public static final String FTP_PROTOCOL = "ftp://";

	public static final String HOME_PAGE_URL = "browser://home";

	public static final String[] TOP_DOMAIN_NAME = { ".com", ".org", ".net", ".ac", ".gov",
		".edu", ".mil", ".biz", ".info", ".name", ".mobi" };

	public static final String[] TOP_DOMAIN_NAME_STATE = { //
		".cn", ".us", ".hk", ".tw", ".jp", ".uk", ".me" };

	/**
	 * Host prefixes removed from getThirdLevelDomain's result, checked in this order.
	 */
	public static final String[] UPGRADE_DOMAIN_NAME = { //
		"www.", "m.", "wap.", "3g.", "touch.", "i." };

	public static String getHostFrom(final String urlString) {
		URL url = null;
		try {
			url = new URL(urlString);
			String host = url.getHost();
			if (host.startsWith("www.")) {
				host = host.substring(4);
			}
			return host;
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("Unable to parse URL: " + urlString, e);
		}
	}
	
    /**
     * Replaces some occurrences of commas/spaces/etc with dots in the provided
     * URLs.
     */
    public static String correctUrl(String url) {
    	// Null gives null. Otherwise ASCII commas, full-width commas and ideographic full stops
    	// become dots, backslashes become slashes, all whitespace is removed, scheme typos are
    	// repaired, and a ".con" in the host becomes ".com".
    	if (url == null) {
    		url = null;
    	} else {
    		Log.d("correctUrl", "before = " + url);
            if (url.indexOf(',') != -1) {
                url = url.replace(',', '.');
            }
            if (url.indexOf('\uFF0C') != -1) {
                url = url.replace('\uFF0C', '.');
            }
            if (url.indexOf('\u3002') != -1) {
                url = url.replace('\u3002', '.');
            }
            if (url.indexOf('\\') != -1) {
                url = url.replace('\\', '/');
            }
            // The \s* alternative matches empty strings too, but replaceAll still removes every
            // whitespace run: "a b\tc" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\\t|\\r|\\n");
            Matcher m;
            m = p.matcher(url);
            url = m.replaceAll("");
            p = Pattern.compile("^(ht{1,}p:?/{1,})");
            m = p.matcher(url);
            url = m.replaceFirst(HTTP_PROTOCOL);
            p = Pattern.compile("^(ht{1,}ps:?/{1,})");
            m = p.matcher(url);
            url = m.replaceFirst(HTTPS_PROTOCOL);
            // ".con" in the host part -> ".com"
            p = Pattern.compile("\\.con($|\\.|/|:)");
            m = p.matcher(url);
            if (m.find()) {
            	int inds = m.start();
            	int len = url.length();
            	int startInd = url.indexOf("://");
            	// Without a scheme, -3 makes both searches below start at index 0.
            	if (startInd == -1)
            		startInd = -3;
            	int index2 = url.indexOf(':', startInd + 3);
            	int index3 = url.indexOf('/', startInd + 3);
            	if ((index2 == -1 && index3 == -1)
            			|| (inds < index2 && index3 == -1)
            			|| (inds < index3 && index2 == -1)
            			|| (inds < index2 && inds < index3)){
            		StringBuffer sb = new StringBuffer();
            		// Keeps everything up to and including ".co", adds 'm', and then appends
            		// whatever followed the 'n'.
            		sb.append(url.substring(0, inds + 3));
            		sb.append('m');
            		if (len > (inds + 3))
            			sb.append(url.substring(inds + 4));
                	url = sb.toString();
            	}
            }
            Log.d("correctUrl", "after = " + url);
    	}
        return url;
    }
    
    public static final int URL_NULL = 100;
    public static final int URL_LOCAL = 101;
    public static final int URL_REMOTE = 102;
    public static final int URL_UNKNOWN = 110;
    
    public static int urlType(String url)
    {
    	if (url == null || url.length() == 0)
    		return URL_NULL;
    	else if (url.startsWith("file://"))
    		return URL_LOCAL;
    	else if (url.startsWith(HTTP_PROTOCOL) || url.startsWith(HTTPS_PROTOCOL) || url.startsWith(FTP_PROTOCOL))
    		return URL_REMOTE;
    	else
    		return URL_UNKNOWN;
    }
    
    /**
     * urlString must be non-null. Returns the last two labels of the host: "news.example.com"
     * gives "example.com", "example.com" is returned whole, and a host with no dot, such as
     * "localhost", gives an empty string.
     */
    public static String getSecondLevelDomain(String urlString) {
    	String ret = "";
    	String validUrl;
    	if (!urlString.startsWith(HTTP_PROTOCOL) && !urlString.startsWith(HTTPS_PROTOCOL) && !urlString.startsWith(FTP_PROTOCOL))
    		validUrl = HTTP_PROTOCOL + urlString;
    	else
    		validUrl = urlString;
        try {
            URL url = new URL(validUrl);

            String host = url.getHost();
            
            int dotCount = 0;
            int dotIndex = -1;
        	int len = host.length();

        	// find the second dot counted from the end of the host
    		for (int i = len - 1; i >= 0; i--) {
        		if (host.charAt(i) == '.') {
        			dotIndex = i;
        			if (++dotCount >= 2)
        				break;
        		}
        	}
    		if (dotCount == 1)
    			ret = host.substring(0, len);
    		else if (dotCount == 2)
    			ret = host.substring(dotIndex + 1, len);
    		else
    			ret = "";
        } catch (MalformedURLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return ret;
        }
        Log.d(TAG, "ret = " + ret);
        
        return ret;
    }
    
    public static String getThirdLevelDomain(String urlString) {
    	String ret = "";
    	String validUrl;
    	if (!urlString.startsWith(HTTP_PROTOCOL) && !urlString.startsWith(HTTPS_PROTOCOL) && !urlString.startsWith(FTP_PROTOCOL))
    		validUrl = HTTP_PROTOCOL + urlString;
    	else
    		validUrl = urlString;
        try {
            URL url = new URL(validUrl);

            String host = url.getHost();
            
            int dotCount = 0;
            int dotIndex = -1;
        	int len = host.length();

        	// find the third dot counted from the end of the host
    		for (int i = len - 1; i >= 0; i--) {
        		if (host.charAt(i) == '.') {
        			dotIndex = i;
        			if (++dotCount >= 3)
        				break;
        		}
        	}
    		if (dotCount == 2)
    			ret = host.substring(0, len);
    		else if (dotCount == 3)
    			ret = host.substring(dotIndex + 1, len);
    		else
    			ret = "";
        } catch (MalformedURLException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            return ret;
        }
    	for (String dn : UPGRADE_DOMAIN_NAME) {
    		if (ret.startsWith(dn)) {
    			ret = ret.substring(dn.length());
    			break;
    		}
    	}
        Log.d(TAG, "ret = " + ret);
        
        return ret;
    }
    
    public static String getMainDomain(String url) {
    	// When the host has fewer than two dots, the third-level result is empty, so "example.com"
    	// falls back to getSecondLevelDomain and comes back unchanged.
    	String ret = getThirdLevelDomain(url);
    	if (ret == null || ret.length() == 0)
    		ret = getSecondLevelDomain(url);
    	return ret;
    }

    public static boolean isValid(String url) {
        String pattern="^(https?|ftp)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern patt = Pattern.compile(pattern);
        Matcher matcher = patt.matcher(url);
        return matcher.matches();  
    }
    
    // True when the input is neither a web URL nor an accepted URI
    public static boolean isInputKeyword(String input_url) {
        // Input that is empty after fixing and trimming is not treated as a keyword.
        final String url = UrlUtils.fixUrl(input_url).trim();
        return !(TextUtils.isEmpty(url) || Patterns.WEB_URL.matcher(url).matches() ||
                UrlUtils.ACCEPTED_URI_SCHEMA.matcher(url).matches());
    }

    public static boolean isVideoForCde(String url) {
        return url.toLowerCase().startsWith("ires://");
    }

    public static boolean isVideo(String url) {
        // Case-insensitive, and only the very end is checked for the suffixes, so "a.mp4?x=1" does
        // not count.
        return (url.toLowerCase().startsWith("rtsp://") || url.toLowerCase().endsWith(".m3u8")
                || url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".ts")
                || url.toLowerCase().endsWith(".3gp") || url.toLowerCase().endsWith(".3g2"));
    }
    
    public static boolean isMail(String url) {
        return (url.toLowerCase().startsWith("mailto:"));
    }
    
    public static boolean isHomePage(String url) {
    	if (url != null && url.length() == 0) {
    	}
    	return false;
    }

    /**
     * 判断链接是否为湖南芒果所需要特殊处理的链接
     * @return true 是特殊链接, false 不是特殊链接
     */
    public static boolean isHunanTVSpecialUrl(final String url) {
        // matches() covers the whole string: fixed host and path, three parameters in this order,
        // and word characters only in each value.
        Pattern p= Pattern.compile("^http://m\\.hunantv\\.com/zt/jump\\.html\\?fr=\\w+\\&vid=\\w+\\&time=\\w+$");
        return p.matcher(url).matches();
    }

    /**
     * 判断链接是否为iqiyi所需要特殊处理的链接
     * @return true 是特殊链接, false 不是特殊链接
     */
    public static boolean isIqiyiSpecialUrl(final String url) {
        // All ten parameters must appear in exactly this order; identifier has a fixed value and
        // every other value must be word characters.
        Pattern p= Pattern.compile("^qiyimobile://self/res\\.made\\?key=\\w+\\&identifier=qymobile\\&from_type=\\w+\\&from_sub_type=\\w+\\&aid=\\w+\\&vid=\\w+\\&tvid=\\w+\\&cid=\\w+\\&offset=\\w+\\&down=\\w+$");
        return p.matcher(url).matches();
    }

    /**
     * 判断链接是否为阿里支付宝特殊处理链接
     * @return true 是特殊链接, false 不是特殊链接
     */

    public static boolean isAlipaySpecialUrl(final String url) {
        // The whole string must match, so any text after the package name makes the test fail.
        Pattern p= Pattern.compile("intent://platformapi/startapp\\?appId=\\w+\\&tt=\\w+\\#Intent;scheme=alipays;package=com\\.eg\\.android\\.AlipayGphone");
        return p.matcher(url).matches();
    }
    /**
     * 判断链接是否为携程的链接
     * @return true 是携程的链接，false不是携程的链接
     */
    public static boolean isCtripSpecialUrl(final String url) {
        // Case-sensitive prefix test on the scheme; url must be non-null.
        return url.startsWith("ctrip://");
    }
    
    /**
     * 判断链接是否为通知调QQ链接
     * @return true 是通知调QQ的链接，false不是通知调QQ的链接
     */
    public static boolean isCallQQUrl(final String url) {
        return url.startsWith("mqqwpa://");
    }
    
    /**
     * 判断链接是否为同程的链接
     * @return true 是同程的链接，false不是同程的链接
     */
     public static boolean isTongChengUrl(final String url) {
         // Whole-string match in which only word characters may follow "internal_" in that path
         // segment.
         Pattern p= Pattern.compile("tctravel://shouji\\.17u\\.cn/internal_\\w+/home/home");
         return p.matcher(url).matches();
     }
}
