// Stand-in for the maker's config library (tv.belsario.config): the mode the config service enables the SDK in.
package tv.belsario.config.api;

public enum SDKMode { BICAST, DISABLED }
