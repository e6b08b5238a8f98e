/*
 * Stand-in for the Adblock Plus filter engine (ABPEngine over libadblockplus and its native
 * "adblockplus-jni" library), which no registry serves: a Java engine with the members AdBlock calls.
 * It keeps the listed subscriptions (first start: the recommended one), downloads their Adblock Plus
 * filter lists from their addresses, keeps them under basePath/adblockplus between starts, answers
 * request matches (blocking and @@ exception rules with their options) and element-hiding selectors
 * (##, #@#), and reports each download through AndroidFilterChangeCallback.
 */
package org.adblockplus.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.android.letv.browser.util.DigestUtils;

import org.adblockplus.libadblockplus.AppInfo;
import org.adblockplus.libadblockplus.FilterChangeCallback;
import org.adblockplus.libadblockplus.FilterEngine;
import org.adblockplus.libadblockplus.JsValue;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ABPEngine {

    /**
     * The recommended subscriptions in this stub are these two fixed entries, whatever the locale.
     * Adblock Plus instead offers its recommendations from its own subscriptions list, chosen
     * partly by language.
     */
    private static final String[][] RECOMMENDED = {
            {"EasyList China+EasyList", "https://easylist-downloads.adblockplus.org/chinalist+easylist.txt"},
            {"EasyList China", "https://easylist-downloads.adblockplus.org/easylistchina.txt"},
    };
    private static final long HOUR = 60 * 60;
    private static final long DEFAULT_EXPIRES = 24 * HOUR;

    private final File mDir;
    private final FilterChangeCallback mCallback;
    private final ExecutorService mDownloader = Executors.newSingleThreadExecutor();
    private final List<Sub> mListed = new ArrayList<Sub>();
    private final Set<String> mDownloading = new HashSet<String>();
    private volatile Filters mFilters = new Filters(new ArrayList<String>());
    private long mNextExpiryCheck;

    /** One listed subscription: its download state (times in seconds) and its filter lines. */
    private static final class Sub {
        String url;
        String title;
        String downloadStatus;
        String requiredVersion;
        long lastDownload;
        long lastSuccess;
        long lastCheck;
        long expires;
        List<String> lines = new ArrayList<String>();

        Map<String, Object> properties() {
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("url", url);
            p.put("title", title);
            p.put("downloadStatus", downloadStatus);
            p.put("requiredVersion", requiredVersion);
            if (lastDownload > 0) {
                p.put("lastDownload", lastDownload);
                p.put("lastSuccess", lastSuccess);
                p.put("expires", expires);
                p.put("softExpiration", expires);
            }
            if (lastCheck > 0) {
                p.put("lastCheck", lastCheck);
            }
            return p;
        }
    }

    private ABPEngine(String basePath, FilterChangeCallback callback) {
        mDir = new File(basePath, "adblockplus");
        mCallback = callback;
    }

    public static AppInfo generateAppInfo(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            // no version then
        }
        return new AppInfo(context.getPackageName(), version, Locale.getDefault().toString());
    }

    /**
     * Starts the engine on the state kept in basePath; on the first start it lists the recommended
     * subscription. Lists never downloaded or expired are downloaded in the background.
     */
    public static ABPEngine create(Context context, AppInfo appInfo, String basePath) {
        ABPEngine engine = new ABPEngine(basePath, new AndroidFilterChangeCallback(context));
        synchronized (engine) {
            engine.load();
            if (engine.mListed.isEmpty()) {
                engine.setSubscription(RECOMMENDED[0][1]);
            } else {
                engine.refreshExpired(now());
            }
        }
        return engine;
    }

    public Subscription[] getRecommendedSubscriptions() {
        Subscription[] subs = new Subscription[RECOMMENDED.length];
        for (int i = 0; i < RECOMMENDED.length; i++) {
            Map<String, Object> p = new HashMap<String, Object>();
            p.put("title", RECOMMENDED[i][0]);
            p.put("url", RECOMMENDED[i][1]);
            subs[i] = Subscription.from(new JsValue(p));
        }
        return subs;
    }

    public synchronized Subscription[] getListedSubscriptions() {
        Subscription[] subs = new Subscription[mListed.size()];
        for (int i = 0; i < subs.length; i++) {
            subs[i] = Subscription.from(new JsValue(mListed.get(i).properties()));
        }
        return subs;
    }

    /** Makes url the only listed subscription; downloads it when it has no filters yet. */
    public synchronized void setSubscription(String url) {
        if (mListed.size() == 1 && mListed.get(0).url.equals(url)) {
            return;
        }
        for (Sub old : mListed) {
            listFile(old.url).delete();
        }
        mListed.clear();
        Sub sub = new Sub();
        sub.url = url;
        sub.title = url;
        mListed.add(sub);
        save();
        mFilters = new Filters(new ArrayList<String>());
        download(sub.url);
    }

    /** Downloads every listed subscription again, in the background. */
    public synchronized void refreshSubscriptions() {
        for (Sub sub : mListed) {
            download(sub.url);
        }
    }

    public boolean matches(String fullUrl, FilterEngine.ContentType contentType, String[] referrerChain) {
        checkExpiry();
        Filters filters = mFilters;
        String[] chain = referrerChain == null ? new String[0] : referrerChain;
        for (int i = 0; i < chain.length; i++) {
            String parent = host(chain[i > 0 ? i - 1 : i]);
            if (filters.exception(chain[i], Filters.DOCUMENT, parent, isThirdParty(host(chain[i]), parent)) != null) {
                return false;
            }
        }
        String docHost = chain.length == 0 ? null : host(chain[chain.length - 1]);
        int type = 1 << contentType.ordinal();
        boolean thirdParty = isThirdParty(host(fullUrl), docHost);
        return filters.blocking(fullUrl, type, docHost, thirdParty) != null
                && filters.exception(fullUrl, type, docHost, thirdParty) == null;
    }

    public List<String> getElementHidingSelectors(String domain) {
        checkExpiry();
        return mFilters.selectors(domain == null ? null : domain.toLowerCase(Locale.ROOT));
    }

    public synchronized void dispose() {
        mDownloader.shutdownNow();
        mFilters = new Filters(new ArrayList<String>());
    }

    // Subscriptions: state, download, callbacks

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private File listFile(String url) {
        return new File(mDir, DigestUtils.md5(url) + ".txt");
    }

    private void checkExpiry() {
        long now = now();
        synchronized (this) {
            if (now >= mNextExpiryCheck) {
                mNextExpiryCheck = now + HOUR;
                refreshExpired(now);
            }
        }
    }

    private void refreshExpired(long now) {
        for (Sub sub : mListed) {
            if (sub.lastDownload == 0 || now >= sub.expires) {
                download(sub.url);
            }
        }
    }

    private void download(final String url) {
        if (mDownloader.isShutdown() || !mDownloading.add(url)) {
            return;
        }
        mDownloader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url);
                } finally {
                    synchronized (ABPEngine.this) {
                        mDownloading.remove(url);
                    }
                }
            }
        });
    }

    private synchronized Sub listed(String url) {
        for (Sub sub : mListed) {
            if (sub.url.equals(url)) {
                return sub;
            }
        }
        return null;
    }

    private void notifyChange(String action, Sub sub) {
        Map<String, Object> properties;
        synchronized (this) {
            properties = sub.properties();
        }
        mCallback.filterChangeCallback(action, new JsValue(properties));
    }

    private void fetch(String url) {
        Sub sub = listed(url);
        if (sub == null) {
            return;
        }
        synchronized (this) {
            sub.downloadStatus = AndroidFilterChangeCallback.SYNC_IN_PROGRESS;
            sub.lastCheck = now();
        }
        notifyChange(AndroidFilterChangeCallback.ACTION_DOWNLOADING, sub);
        String error;
        String text = null;
        try {
            URL address = new URL(url);
            if (!"http".equals(address.getProtocol()) && !"https".equals(address.getProtocol())) {
                throw new java.net.MalformedURLException(url);
            }
            text = get(address);
            error = HEADER.matcher(text).lookingAt() ? null : AndroidFilterChangeCallback.SYNC_INVALID_DATA;
        } catch (java.net.MalformedURLException e) {
            error = AndroidFilterChangeCallback.SYNC_INVALID_URL;
        } catch (IOException e) {
            error = AndroidFilterChangeCallback.SYNC_CONNECTION_ERROR;
        }
        if (error != null) {
            synchronized (this) {
                sub.downloadStatus = error;
            }
            notifyChange(AndroidFilterChangeCallback.ACTION_DOWNLOADING, sub);
            notifyChange(AndroidFilterChangeCallback.ACTION_ERROR, sub);
            return;
        }
        synchronized (this) {
            if (listed(url) != sub) {
                return;
            }
            apply(sub, text, now());
            try {
                mDir.mkdirs();
                Files.write(listFile(url).toPath(), text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                // kept in memory; downloaded again on the next start
                sub.lastDownload = 0;
            }
            save();
            rebuild();
        }
        notifyChange(AndroidFilterChangeCallback.ACTION_DOWNLOADING, sub);
        notifyChange(AndroidFilterChangeCallback.ACTION_UPDATED, sub);
    }

    private static final Pattern HEADER = Pattern.compile("\\s*\\[Adblock(?:\\s*Plus\\s*([\\d.]+)?)?\\]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern META = Pattern.compile("^\\s*!\\s*(\\w+)\\s*:\\s*(.*)$");
    private static final Pattern EXPIRES = Pattern.compile("(\\d+)\\s*(h)?", Pattern.CASE_INSENSITIVE);

    /** Takes a downloaded list: its lines, title, required version and expiry. */
    private static void apply(Sub sub, String text, long time) {
        sub.lines = Arrays.asList(text.split("\r?\n|\r"));
        Matcher header = HEADER.matcher(text);
        sub.requiredVersion = header.lookingAt() && header.group(1) != null ? header.group(1) : "";
        long expires = DEFAULT_EXPIRES;
        for (String line : sub.lines) {
            Matcher m = META.matcher(line);
            if (!m.matches()) {
                continue;
            }
            String key = m.group(1).toLowerCase(Locale.ROOT);
            if (key.equals("title")) {
                sub.title = m.group(2).trim();
            } else if (key.equals("expires")) {
                Matcher e = EXPIRES.matcher(m.group(2));
                if (e.find()) {
                    expires = Math.max(HOUR, Long.parseLong(e.group(1)) * (e.group(2) != null ? HOUR : 24 * HOUR));
                }
            }
        }
        sub.downloadStatus = AndroidFilterChangeCallback.SYNC_OK;
        sub.lastDownload = time;
        sub.lastSuccess = time;
        sub.expires = time + expires;
    }

    private static String get(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    private void rebuild() {
        List<String> lines = new ArrayList<String>();
        for (Sub sub : mListed) {
            lines.addAll(sub.lines);
        }
        mFilters = new Filters(lines);
    }

    private void load() {
        File state = new File(mDir, "subscriptions.json");
        if (!state.isFile()) {
            return;
        }
        try {
            JSONArray list = new JSONArray(new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                Sub sub = new Sub();
                sub.url = o.getString("url");
                sub.title = o.optString("title", sub.url);
                sub.downloadStatus = o.optString("downloadStatus", null);
                sub.requiredVersion = o.optString("requiredVersion", "");
                sub.lastDownload = o.optLong("lastDownload");
                sub.lastSuccess = o.optLong("lastSuccess");
                sub.lastCheck = o.optLong("lastCheck");
                sub.expires = o.optLong("expires");
                File text = listFile(sub.url);
                if (text.isFile()) {
                    sub.lines = Arrays.asList(new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8)
                            .split("\r?\n|\r"));
                } else {
                    sub.lastDownload = 0;
                }
                mListed.add(sub);
            }
        } catch (IOException | JSONException e) {
            mListed.clear();
        }
        rebuild();
    }

    private void save() {
        JSONArray list = new JSONArray();
        try {
            for (Sub sub : mListed) {
                list.put(new JSONObject().put("url", sub.url).put("title", sub.title)
                        .put("downloadStatus", sub.downloadStatus).put("requiredVersion", sub.requiredVersion)
                        .put("lastDownload", sub.lastDownload).put("lastSuccess", sub.lastSuccess)
                        .put("lastCheck", sub.lastCheck).put("expires", sub.expires));
            }
            mDir.mkdirs();
            Files.write(new File(mDir, "subscriptions.json").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            // the listed subscriptions are kept in memory; the next start begins anew
        }
    }

    // Requests and domains

    private static String host(String url) {
        if (url == null) {
            return null;
        }
        try {
            String host = new URI(url.trim()).getHost();
            return host == null ? null : host.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return null;
        }
    }

    private static final Set<String> SECOND_LEVEL = new HashSet<String>(
            Arrays.asList("com", "net", "org", "gov", "edu", "co", "ac"));

    /** The registered domain: a.b.example.com -> example.com, a.sina.com.cn -> sina.com.cn. */
    private static String baseDomain(String host) {
        // In this stub, the registered domain comes from a rule of thumb. The last two labels are
        // kept, or the last three when the top label has two letters and the label before it is
        // one of the seven in SECOND_LEVEL; for example, a.sina.com.cn gives sina.com.cn, but
        // a.b.example.co.jp gives example.co.jp only because "co" is listed. Adblock Plus uses the
        // public suffix list instead, so the third-party option can judge hosts differently here.
        if (host.matches("[\\d.]+|.*:.*")) {
            return host;
        }
        String[] parts = host.split("\\.");
        int n = parts.length;
        int keep = n >= 3 && parts[n - 1].length() == 2 && SECOND_LEVEL.contains(parts[n - 2]) ? 3 : 2;
        if (n <= keep) {
            return host;
        }
        StringBuilder base = new StringBuilder(parts[n - keep]);
        for (int i = n - keep + 1; i < n; i++) {
            base.append('.').append(parts[i]);
        }
        return base.toString();
    }

    /** Third party: the request's registered domain differs from the page's. Unknown page: no. */
    private static boolean isThirdParty(String requestHost, String pageHost) {
        return requestHost != null && pageHost != null && !baseDomain(requestHost).equals(baseDomain(pageHost));
    }

    /** The parsed filters of the listed subscriptions (Adblock Plus syntax). */
    private static final class Filters {
        // FilterEngine.ContentType bits are 1 << ordinal; these are the types requests never have
        static final int DOCUMENT = 1 << 10;
        static final int ELEMHIDE = 1 << 11;
        static final int UNSEEN = 1 << 12;
        static final int DEFAULT_TYPES = 0x3ff;
        static final Map<String, Integer> TYPES = new HashMap<String, Integer>();

        static {
            for (FilterEngine.ContentType t : FilterEngine.ContentType.values()) {
                TYPES.put(t.name().toLowerCase(Locale.ROOT), 1 << t.ordinal());
            }
            TYPES.put("document", DOCUMENT);
            TYPES.put("elemhide", ELEMHIDE);
            // These are request types in Adblock Plus, so rules limited to them match such
            // requests there. Here they all share the UNSEEN bit, which no ContentType ordinal
            // produces, so a rule such as $xmlhttprequest keeps only that bit and never matches.
            for (String unseen : new String[] {"object", "object-subrequest", "xmlhttprequest", "media",
                    "websocket", "webrtc", "ping", "background", "xbl", "dtd"}) {
                TYPES.put(unseen, UNSEEN);
            }
        }

        static final Pattern OPTIONS = Pattern.compile("\\$(~?[\\w-]+(?:=[^,]*)?(?:,~?[\\w-]+(?:=[^,]*)?)*)$");
        static final Pattern ELEMHIDE_RULE = Pattern.compile("^([^/*|@\"!]*?)#([@?$])?#(.+)$");
        static final Pattern KEYWORD = Pattern.compile("[^a-z0-9%*][a-z0-9%]{3,}(?=[^a-z0-9%*])");
        static final Pattern TOKEN = Pattern.compile("[a-z0-9%]{3,}");
        static final String SEPARATOR = "(?:[\\x00-\\x24\\x26-\\x2C\\x2F\\x3A-\\x40\\x5B-\\x5E\\x60\\x7B-\\x7F]|$)";

        /** A blocking or exception rule. */
        static final class Rule {
            Pattern pattern;
            int types = DEFAULT_TYPES;
            Boolean thirdParty;
            Domains domains;

            boolean matches(String url, int type, String docHost, boolean isThirdParty) {
                return (types & type) != 0 && (thirdParty == null || thirdParty == isThirdParty)
                        && (domains == null || domains.activeOn(docHost)) && pattern.matcher(url).find();
            }
        }

        /** A domain=/elemhide domain list: the most specific entry for the page decides. */
        static final class Domains {
            final Map<String, Boolean> map = new HashMap<String, Boolean>();
            boolean hasIncludes;

            void add(String domain) {
                boolean include = !domain.startsWith("~");
                String name = (include ? domain : domain.substring(1)).trim().toLowerCase(Locale.ROOT);
                if (!name.isEmpty()) {
                    map.put(name, include);
                    hasIncludes |= include;
                }
            }

            boolean activeOn(String host) {
                for (String d = host; d != null && !d.isEmpty(); ) {
                    Boolean v = map.get(d);
                    if (v != null) {
                        return v;
                    }
                    int dot = d.indexOf('.');
                    d = dot < 0 ? null : d.substring(dot + 1);
                }
                return !hasIncludes;
            }
        }

        /** An element-hiding rule (##) or exception (#@#). */
        static final class Hiding {
            String selector;
            Domains domains;

            boolean activeOn(String host) {
                return domains == null || domains.activeOn(host);
            }
        }

        final Map<String, List<Rule>> blocking = new HashMap<String, List<Rule>>();
        final Map<String, List<Rule>> exceptions = new HashMap<String, List<Rule>>();
        final List<Hiding> hiding = new ArrayList<Hiding>();
        final Map<String, List<Hiding>> hidingExceptions = new HashMap<String, List<Hiding>>();

        Filters(List<String> lines) {
            for (String raw : lines) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("!") || line.startsWith("[")) {
                    continue;
                }
                Matcher e = ELEMHIDE_RULE.matcher(line);
                if (e.matches()) {
                    addHiding(e.group(1), e.group(2), e.group(3));
                } else {
                    addRule(line);
                }
            }
        }

        private void addHiding(String domains, String kind, String selector) {
            // Rules written #?# (element-hiding emulation) and #$# (snippets), and selectors
            // starting with ^, are dropped in this stub. Adblock Plus acts on #?# and #$# rules,
            // so pages keep elements that it would hide or change.
            if ("?".equals(kind) || "$".equals(kind) || selector.startsWith("^")) {
                return;
            }
            Hiding h = new Hiding();
            h.selector = selector.trim();
            if (!domains.isEmpty()) {
                h.domains = new Domains();
                for (String d : domains.split(",")) {
                    h.domains.add(d);
                }
            }
            if ("@".equals(kind)) {
                List<Hiding> list = hidingExceptions.get(h.selector);
                if (list == null) {
                    hidingExceptions.put(h.selector, list = new ArrayList<Hiding>());
                }
                list.add(h);
            } else {
                hiding.add(h);
            }
        }

        private void addRule(String line) {
            boolean exception = line.startsWith("@@");
            String text = exception ? line.substring(2) : line;
            Rule rule = new Rule();
            boolean matchCase = false;
            Matcher o = OPTIONS.matcher(text);
            if (o.find()) {
                text = text.substring(0, o.start());
                boolean typesSet = false;
                for (String option : o.group(1).split(",")) {
                    boolean negated = option.startsWith("~");
                    String name = negated ? option.substring(1) : option;
                    String value = null;
                    int eq = name.indexOf('=');
                    if (eq >= 0) {
                        value = name.substring(eq + 1);
                        name = name.substring(0, eq);
                    }
                    name = name.toLowerCase(Locale.ROOT);
                    Integer type = TYPES.get(name);
                    if (type != null) {
                        if (negated) {
                            rule.types &= ~type;
                        } else {
                            rule.types = (typesSet ? rule.types : 0) | type;
                            typesSet = true;
                        }
                    } else if (name.equals("third-party")) {
                        rule.thirdParty = !negated;
                    } else if (name.equals("match-case")) {
                        matchCase = true;
                    } else if (name.equals("domain") && value != null) {
                        rule.domains = new Domains();
                        for (String d : value.split("\\|")) {
                            rule.domains.add(d);
                        }
                    } else if (!name.equals("collapse")) {
                        return; // an option this engine does not know (popup, sitekey, csp ...): rule unused
                    }
                }
            }
            String keyword = "";
            if (text.length() > 2 && text.startsWith("/") && text.endsWith("/")) {
                try {
                    rule.pattern = Pattern.compile(text.substring(1, text.length() - 1),
                            matchCase ? 0 : Pattern.CASE_INSENSITIVE);
                } catch (RuntimeException bad) {
                    return;
                }
            } else {
                rule.pattern = Pattern.compile(toRegex(text), matchCase ? 0 : Pattern.CASE_INSENSITIVE);
                keyword = keyword(text.toLowerCase(Locale.ROOT), exception ? exceptions : blocking);
            }
            Map<String, List<Rule>> index = exception ? exceptions : blocking;
            List<Rule> bucket = index.get(keyword);
            if (bucket == null) {
                index.put(keyword, bucket = new ArrayList<Rule>());
            }
            bucket.add(rule);
        }

        /** The rule's rarest word of three or more letters, digits or %, by which requests find it. */
        private static String keyword(String text, Map<String, List<Rule>> index) {
            Matcher m = KEYWORD.matcher(text);
            String best = "";
            int bestCount = Integer.MAX_VALUE;
            while (m.find()) {
                String candidate = m.group().substring(1);
                List<Rule> bucket = index.get(candidate);
                int count = bucket == null ? 0 : bucket.size();
                if (count < bestCount || (count == bestCount && candidate.length() > best.length())) {
                    best = candidate;
                    bestCount = count;
                }
            }
            return best;
        }

        /** ||, | anchors, * wildcards and ^ separators as a regular expression. */
        private static String toRegex(String text) {
            StringBuilder re = new StringBuilder();
            int start = 0;
            int end = text.length();
            if (text.startsWith("||")) {
                re.append("^[\\w\\-]+:\\/+(?!\\/)(?:[^\\/]+\\.)?");
                start = 2;
            } else if (text.startsWith("|")) {
                re.append('^');
                start = 1;
            }
            boolean anchorEnd = end > start && text.charAt(end - 1) == '|';
            if (anchorEnd) {
                end--;
            }
            for (int i = start; i < end; i++) {
                char c = text.charAt(i);
                if (c == '*') {
                    re.append(".*");
                } else if (c == '^') {
                    re.append(SEPARATOR);
                } else if (Character.isLetterOrDigit(c) || c == '_') {
                    re.append(c);
                } else {
                    re.append('\\').append(c);
                }
            }
            if (anchorEnd) {
                re.append('$');
            }
            return re.toString();
        }

        private static Rule find(Map<String, List<Rule>> index, String url, int type, String docHost, boolean thirdParty) {
            Set<String> tokens = new LinkedHashSet<String>();
            Matcher m = TOKEN.matcher(url.toLowerCase(Locale.ROOT));
            while (m.find()) {
                tokens.add(m.group());
            }
            tokens.add("");
            for (String token : tokens) {
                List<Rule> bucket = index.get(token);
                if (bucket == null) {
                    continue;
                }
                for (Rule rule : bucket) {
                    if (rule.matches(url, type, docHost, thirdParty)) {
                        return rule;
                    }
                }
            }
            return null;
        }

        Rule blocking(String url, int type, String docHost, boolean thirdParty) {
            return find(blocking, url, type, docHost, thirdParty);
        }

        Rule exception(String url, int type, String docHost, boolean thirdParty) {
            return url == null ? null : find(exceptions, url, type, docHost, thirdParty);
        }

        /** The selectors to hide on a page of domain: generic ones and its own, less the excepted. */
        List<String> selectors(String domain) {
            Set<String> out = new LinkedHashSet<String>();
            for (Hiding h : hiding) {
                if (h.activeOn(domain) && !excepted(h.selector, domain)) {
                    out.add(h.selector);
                }
            }
            return new ArrayList<String>(out);
        }

        private boolean excepted(String selector, String domain) {
            List<Hiding> list = hidingExceptions.get(selector);
            if (list != null) {
                for (Hiding h : list) {
                    if (h.activeOn(domain)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
