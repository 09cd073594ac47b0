// Stand-in for the maker's sync library (tv.belsario.sync): which phone joined or left.
package tv.belsario.sync.presence;

public class PresenceEventResult {
    private final Device member;
    private final PresenceEvent event;

    public PresenceEventResult(Device member, PresenceEvent event) {
        this.member = member;
        this.event = event;
    }

    public Device getMember() {
        return member;
    }

    public PresenceEvent getEvent() {
        return event;
    }
}
