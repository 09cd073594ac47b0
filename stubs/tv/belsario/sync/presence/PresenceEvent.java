// Stand-in for the maker's sync library (tv.belsario.sync): a phone joined or left the channel.
package tv.belsario.sync.presence;

public enum PresenceEvent { JOIN, LEAVE }
