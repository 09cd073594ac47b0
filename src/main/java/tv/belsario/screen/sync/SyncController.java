package tv.belsario.screen.sync;

import java.util.List;

import tv.belsario.screen.api.session.SessionStateListener;
import tv.belsario.sync.IChannelProvider;
import tv.belsario.sync.presence.Device;

/**
 * The TV's sync session as the bicast session sees it.
 */
public interface SyncController {

    int SESSION_DISCONNECTED = 1;
    int SESSION_CONNECTING = 2;
    int SESSION_CONNECTED = 3;

    /** 1 = disconnected, 2 = connecting, 3 = connected */
    int getSessionState();

    void addSessionStateListener(SessionStateListener listener);

    void addPresenceCallback(IChannelProvider.IPresenceCallback callback);

    /** The phones on the channel. */
    List<Device> getMembers();
}
