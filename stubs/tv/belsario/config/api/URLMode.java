// Stand-in for the maker's config library (tv.belsario.config): which config service host is asked.
package tv.belsario.config.api;

public enum URLMode { PRODUCTION, STAGING, PROXY_HOST }
