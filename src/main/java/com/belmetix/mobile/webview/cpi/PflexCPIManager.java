/*
 * Maps a deployment environment to the base URL of the install-stats service, and holds the string
 * keys PflexAnalyticsUtils uses to read referrer JSON and build event URLs. getEnvUrl there makes
 * a new manager on each call, sets the environment and reads getCPIStatsUrl, so the static URL
 * strings are the only state shared between calls.
 */
package com.belmetix.mobile.webview.cpi;

public class PflexCPIManager {

    /**
     * Copied from the static production string when an instance is made, so a manager never given
     * an environment returns that production URL.
     */
    private String statsUrlString = ProductionCPIStatsUrlString;

    /**
     * Keys and values of the stats event data.
     * @hide
     */
    static final String UUIDKEY="uuid";
    static final String SRCIDKEY="srcid";
    static final String SRCTYPEKEY="srctype";
    static final String SSIDKEY="ssid";
    static final String PIDKEY="pid";

    static final String ETYPEKEY="etype";
    static final String APPIDKEY="appid";
    /**
     * A srctype equal to this, ignoring case, makes getStatsUrlWithEnv leave out pid,
     * displayedoffers and oid from the referrer.
     */
    static final String APPYMAILVALUE="appymail";

    static final String EPARENTKEY="eparent";
    static final String DISPLAYEDOFFERSKEY="displayedoffers";
    static final String OIDSKEY="oids";
    static final String OIDKEY="oid";

    static final String EPARENTVALUE="install";
    static final String ETYPEVALUE="ins";
    static final String LOGTAG="belmetix";
    /**
     * Appended whole as a query pair after the uuid, not used as a key.
     */
    static final String NETWORKKEY="network=belmetix";

    /**
     * These are public and not final, so reassigning one changes what later setEnvironment calls
     * pick.
     */
    public static String DevelopmentCPIStatsUrlString =  "http://10.0.2.2:4567/stats";
    public static String BuildtestCPIStatsUrlString =  "http://10.0.2.2:4567/stats";
    public static String StagingCPIStatsUrlString =  "http://stats.stage.adstats.example";
    public static String PreproductionCPIStatsUrlString =  "http://stats.preprod.adstats.example";
    public static String ProductionCPIStatsUrlString =  "http://stats.adstats.example";

    /** @hide
    * */
    public enum PflxEnvironment
    {
      DevelopmentEnvironment, BuildtestEnvironment, StagingEnvironment, PreproductionEnvironment, ProductionEnvironment
    };

    public String getCPIStatsUrl()
    {
        return this.statsUrlString;
    }

    protected void setCPIStatsUrl(final String urlString)
    {
        this.statsUrlString = urlString;
    }

    /**
     * Sets the configuration of the CPI engine, according to the environment
     *
     */
    public void setEnvironment(final PflxEnvironment env)
    {
        // A null env throws NullPointerException here, since a switch on an enum calls ordinal().
        switch (env)
        {
            case DevelopmentEnvironment :
                this.setCPIStatsUrl(DevelopmentCPIStatsUrlString);
                break;

            case BuildtestEnvironment :
                this.setCPIStatsUrl(BuildtestCPIStatsUrlString);
                break;

            case StagingEnvironment :
                this.setCPIStatsUrl(StagingCPIStatsUrlString);
                break;

            case PreproductionEnvironment :
                this.setCPIStatsUrl(PreproductionCPIStatsUrlString);
                break;

            case ProductionEnvironment :
                this.setCPIStatsUrl(ProductionCPIStatsUrlString);
                break;
        }
    }
}
