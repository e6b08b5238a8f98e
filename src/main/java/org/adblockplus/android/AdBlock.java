/*
 * Wraps an ABPEngine: starts and disposes it, answers whether a request is blocked, returns
 * element-hiding selectors per host, and switches or refreshes the filter subscription. To match a
 * request it takes the content type from the accept value, then from the URL's file extension, and
 * builds a chain of referring URLs from a bounded map of URL to referrer filled by earlier matches
 * calls. Query and subscription methods use mEngine directly, so startEngine must run before them.
 * Subscription status is read from per-URL preference files named by the MD5 of the URL.
 */
package org.adblockplus.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.util.DigestUtils;
import com.android.letv.browser.util.ListUtils;
import com.android.letv.browser.util.UrlUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.adblockplus.libadblockplus.FilterEngine;

/**
 * AdBlock is the main interface for controlling the Adblock Plus component.
 */
public class AdBlock
{
    private static final String TAG = AdBlock.class.getSimpleName();
    private static final boolean LOGD = false;

    private static final Pattern RE_JS = Pattern.compile("\\.js$", Pattern.CASE_INSENSITIVE);
    private static final Pattern RE_CSS = Pattern.compile("\\.css$", Pattern.CASE_INSENSITIVE);
    private static final Pattern RE_IMAGE = Pattern.compile("\\.(?:gif|png|jpe?g|bmp|ico)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern RE_FONT = Pattern.compile("\\.(?:ttf|woff)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern RE_HTML = Pattern.compile("\\.html?$", Pattern.CASE_INSENSITIVE);

    private ABPEngine mEngine;
    private Context mContext;
    /**
     * Maps each requested URL to the referrer it was requested with, so later requests can walk
     * back through their ancestors.
     */
    private final ReferrerMappingCache referrerMapping = new ReferrerMappingCache();

    private static class ReferrerMappingCache extends LinkedHashMap<String, String>
    {
        private final static int MAX_SIZE = 5000;
        private static final long serialVersionUID = 1L;

        public ReferrerMappingCache()
        {
            // The true flag orders entries by access, so gets and puts move an entry to the young
            // end and the eldest is the least recently used.
            super(MAX_SIZE + 1, 0.75f, true);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest)
        {
            // After each insert, once the map holds 5001 entries the least recently used one is
            // dropped, keeping at most 5000.
            return size() > MAX_SIZE;
        }
    };

    public AdBlock(Context context)
    {
        mContext = context;
    }

    /**
     * Starts the filter engine.
     */
    public void startEngine()
    {
        if (mEngine == null)
        {
            final String basePath = mContext.getFilesDir().getAbsolutePath();

            mEngine = ABPEngine.create(mContext, ABPEngine.generateAppInfo(mContext),
                basePath);
            mEngine.getRecommendedSubscriptions();
        }
    }

    /**
     * Stops the filter engine.
     */
    public void stopEngine()
    {
        if (mEngine != null)
        {
            mEngine.dispose();
            mEngine = null;
        }
    }

    /**
     * Checks whether the request matches a blocking filter.
     */
    public boolean matches(String url, String query, String referrer,
        String accept)
    {
        String fullUrl = url;
        // A null or empty query leaves the URL as given.
        if (query != null && query.length() != 0)
        {
            fullUrl += "?" + query;
        }
        
        if (referrer != null)
        {
            // Recorded before matching so that requests made later from this URL find its
            // referrer; a null referrer records nothing.
            referrerMapping.put(fullUrl, referrer);
        }
        
        FilterEngine.ContentType contentType = null;
        if (accept != null)
        {
            if (accept.contains("text/css"))
            {
                contentType = FilterEngine.ContentType.STYLESHEET;
            } 
            else if (accept.contains("image/*"))
            {
                contentType = FilterEngine.ContentType.IMAGE;
            }  
            else if (accept.contains("text/html"))
            {
                contentType = FilterEngine.ContentType.SUBDOCUMENT;
            }
        }
        if (contentType == null)
        {

            // The extension checks use url, not fullUrl, so an appended query does not hide the
            // extension.
            if (RE_JS.matcher(url).find())
            {
                contentType = FilterEngine.ContentType.SCRIPT;
            } 
            else if (RE_CSS.matcher(url).find())
            {
                contentType = FilterEngine.ContentType.STYLESHEET;
            } 
            else if (RE_IMAGE.matcher(url).find())
            {
                contentType = FilterEngine.ContentType.IMAGE;
            } 
            else if (RE_FONT.matcher(url).find())
            {
                contentType = FilterEngine.ContentType.FONT;
            } 
            else if (RE_HTML.matcher(url).find())
            {
                contentType = FilterEngine.ContentType.SUBDOCUMENT;
            }
        }

        if (contentType == null)
        {
            contentType = FilterEngine.ContentType.OTHER;
        }
        
        List<String> referrerChain = buildReferrerChain(referrer);
        String[] referrerChainArray = referrerChain.toArray(new String[referrerChain.size()]);
        // The last argument is the chain of referring URLs
        return mEngine.matches(fullUrl, contentType, referrerChainArray);
    }

    private List<String> buildReferrerChain(String url)
    {
        final List<String> referrerChain = new ArrayList<String>();

        final int referrerLimit = 10;

        // Follows the map up to 10 hops, putting each URL at the front so the oldest ancestor
        // comes first; with referrer B and the entry B→A, the chain is [A, B]. The limit also ends
        // a loop such as A→B, B→A after 10 entries.
        for (int referrersCount = 0; referrersCount < referrerLimit && url != null; referrersCount++)
        {
            referrerChain.add(0, url);
            // In the access-ordered map this get also marks the entry as recently used.
            url = referrerMapping.get(url);
        }
        return referrerChain;
    }

    public List<String> getElementHidingSelectors(String url)
    {
        // Only the host is passed, so all pages of one host get the same selectors.
        String domain = UrlUtil.getHostFrom(url);
        return mEngine.getElementHidingSelectors(domain);
    }

    public void setSubscription(String rulesURL)
    {
        mEngine.setSubscription(rulesURL);
    }

    public void refreshSubscription()
    {
        mEngine.refreshSubscriptions();
    }

    public void refreshSubscription(String rulesUrl)
    {
        Subscription[] subs = mEngine.getListedSubscriptions();
            // Switches only when at least one subscription is listed and the first one's URL
            // differs from rulesUrl; with no listed subscriptions it skips straight to the
            // refresh.
            if (!ListUtils.isEmpty(subs) && (rulesUrl == null || !rulesUrl.equals(subs[0].url)))
            {
            setSubscription(rulesUrl);
            }
        // Runs in every case, whether or not the subscription was switched.
        refreshSubscription();
    }

    public SubscriptionStatus getSubscriptionStatus(String url)
    {
        // Uses the same MD5-named file that AndroidFilterChangeCallback writes; when nothing was
        // stored, action and status are empty and the time is 0.
        String name = DigestUtils.md5(url);
        SharedPreferences sp = mContext.getSharedPreferences(name, Context.MODE_PRIVATE);

        SubscriptionStatus sub = new SubscriptionStatus(url,
            sp.getString(Subscription.ACTION, ""), sp.getString(Subscription.STATUS, ""),
            sp.getLong(Subscription.TIME, 0));
        return sub;
    }
}
