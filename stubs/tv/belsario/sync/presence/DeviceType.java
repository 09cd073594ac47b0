// Stand-in for the maker's sync library (tv.belsario.sync): the kind of a phone on the channel.
package tv.belsario.sync.presence;

public enum DeviceType { ANDROID_MOBILE, IOS, UNKNOWN }
