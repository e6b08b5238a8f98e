package com.android.letv.browser.common.core.internet;

/**
 * 默认api配置
 */
public abstract class ApiConfiger extends ApiModel {
    /**
     * get api root path
     */
    public abstract String getService();
    
    /**
     * get register server.
     * @return register ip(domain name also support)
     */
    public abstract String getRegisterServer();
    
    /**
     * get the log send server.
     * @return count server ip(domain name also support)
     */
    public abstract String getCountServer();
    
    /**
     * get the proxy server ip address
     * @return proxy server ip(domain name also support)
     */
    public abstract String getProxyServer();
    
    /**
     * get data exchange version
     * @return version value
     */
    public abstract String getVersion();
    
    /**
     * get access key.
     * @return access key string
     */
    public abstract String getAccessKey();

    /**
     * Secret key that goes with getAccessKey(). Each subclass supplies its own value.
     */
    public abstract String getSecurityKey();

    /**
     * Upgrade flag, decided by each concrete configuration like the other getters.
     */
    public abstract boolean isUpgrade();
}
