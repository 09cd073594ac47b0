// Stand-in for the maker's sync server: one in-process channel. The TV's SyncClient connects to it; phones
// (the example, the tests) join it with a Device, send messages through it, read what the TV sent, and leave.
package tv.belsario.sync;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.sync.presence.Device;
import tv.belsario.sync.presence.PresenceEvent;
import tv.belsario.sync.presence.PresenceEventResult;

public final class SyncServerStandIn implements IChannelProvider {

    private static final SyncServerStandIn instance = new SyncServerStandIn();

    private final List<Device> members = new ArrayList<>();
    private final List<String> published = new ArrayList<>();
    private IChannelListener tv;

    public static SyncServerStandIn getInstance() {
        return instance;
    }

    /** Empties the channel: no TV, no phones, no messages. */
    public synchronized void reset() {
        members.clear();
        published.clear();
        tv = null;
    }

    // ----- the TV's side -----

    @Override
    public void connect(boolean useDeviceIPChannel, IChannelListener listener) {
        // one in-process channel stands for both the device-IP and the server channel
        synchronized (this) {
            tv = listener;
        }
        listener.onConnectionChanged(true);
    }

    @Override
    public synchronized void disconnect() {
        tv = null;
    }

    @Override
    public synchronized void publish(String message) {
        published.add(message);
    }

    @Override
    public synchronized List<Device> getMembers() {
        return new ArrayList<>(members);
    }

    // ----- a phone's side -----

    public void join(Device phone) {
        synchronized (this) {
            members.add(phone);
        }
        presence(phone, PresenceEvent.JOIN);
    }

    public void leave(Device phone) {
        synchronized (this) {
            members.remove(phone);
        }
        presence(phone, PresenceEvent.LEAVE);
    }

    public void send(Device from, String message) {
        IChannelListener listener = connectedTv();
        if (listener != null) {
            listener.onMessage(from, message);
        }
    }

    /** The messages the TV sent to the phones, oldest first. */
    public synchronized List<String> getPublished() {
        return new ArrayList<>(published);
    }

    /** The server drops the TV's connection. */
    public void dropTv() {
        IChannelListener listener = connectedTv();
        disconnect();
        if (listener != null) {
            listener.onConnectionChanged(false);
        }
    }

    private synchronized IChannelListener connectedTv() {
        return tv;
    }

    private void presence(Device phone, PresenceEvent event) {
        IChannelListener listener = connectedTv();
        if (listener != null) {
            listener.onPresenceEvent(new PresenceEventResult(phone, event));
        }
    }
}
