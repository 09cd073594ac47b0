// Stand-in for the maker's sync library (tv.belsario.sync): the sync channel as the TV's SyncClient uses it.
package tv.belsario.sync;

import java.util.List;

import tv.belsario.sync.presence.Device;
import tv.belsario.sync.presence.PresenceEventResult;

public interface IChannelProvider {

    interface IPresenceCallback {
        void onPresenceEvent(PresenceEventResult result);
    }

    /** What the channel tells the connected TV. */
    interface IChannelListener extends IPresenceCallback {
        void onConnectionChanged(boolean connected);

        void onMessage(Device from, String message);
    }

    void connect(boolean useDeviceIPChannel, IChannelListener listener);

    void disconnect();

    /** Sends a message to every phone on the channel. */
    void publish(String message);

    List<Device> getMembers();
}
