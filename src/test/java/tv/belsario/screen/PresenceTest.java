/*
 * Checks that phones joining and leaving the sync channel drive two things: the bicast session's
 * continuity status and the device list of the connected modal layout. Each join or leave is
 * expected to switch the provider's current status between BicastNotConnectedStatus and a
 * BicastConnectedStatus that lists the present devices in join order. Each change is also expected
 * to redraw the DeviceListView rows.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.session.bicast.BelsarioBicastSessionManager;
import tv.belsario.screen.api.session.bicast.status.BicastConnectedStatus;
import tv.belsario.screen.api.session.bicast.status.BicastNotConnectedStatus;
import tv.belsario.screen.api.session.bicast.status.ui.views.DeviceItemView;
import tv.belsario.screen.api.session.bicast.status.ui.views.DeviceListView;
import tv.belsario.screen.api.session.model.device.BelsarioDevice;
import tv.belsario.screen.api.session.model.device.BelsarioDeviceType;
import tv.belsario.screen.status.api.BelsarioContinuityStatus;
import tv.belsario.screen.status.api.BelsarioContinuityStatusProvider;
import tv.belsario.sync.presence.Device;
import tv.belsario.sync.presence.DeviceType;

public class PresenceTest extends SdkTestBase {

    /**
     * Each device becomes a "name/type" label, so a whole list can be compared in one
     * assertEquals.
     */
    private static List<String> names(List<BelsarioDevice> devices) {
        List<String> names = new ArrayList<>();
        for (BelsarioDevice device : devices) names.add(device.getFriendlyName() + "/" + device.getDeviceType());
        return names;
    }

    /** The rows that the device list shows: name and icon resource. */
    private static List<String> rows(DeviceListView list) {
        // The looper is drained first so the list view has applied the latest presence change
        // before its rows are read.
        idle();
        List<String> rows = new ArrayList<>();
        for (DeviceItemView item : CastModalLayoutsTest.find(list, DeviceItemView.class)) {
            String name = CastModalLayoutsTest.find(item, TextView.class).get(0).getText().toString();
            ImageView icon = CastModalLayoutsTest.find(item, ImageView.class).get(0);
            // Robolectric records which resource a drawable was created from. The icon maps to
            // apple, android, or "?" for any other resource, so a wrong icon shows up in the
            // failure message.
            int iconRes = shadowOf(icon.getDrawable()).getCreatedFromResId();
            rows.add(name + "/" + (iconRes == R.drawable.vzb_ic_apple_phone ? "apple" : iconRes == R.drawable.vzb_ic_android_phone ? "android" : "?"));
        }
        return rows;
    }

    @Test
    public void presenceDrivesTheConnectionStatusAndTheConnectedModal() {
        Activity activity = startSdk();
        BelsarioBicastSessionManager manager = Belsario.getInstance().getBicastSessionManager();
        // The manager counts as connected once the SDK is active, while the continuity status
        // below still reports no phone.
        assertTrue(manager.isConnected());
        BelsarioContinuityStatusProvider provider = manager.getConnectionStatusProvider();
        List<BelsarioContinuityStatus> told = new ArrayList<>();
        // The subscriber collects each status the provider pushes. After two joins it holds 2
        // entries, and after both leaves it holds 4.
        Function1<BelsarioContinuityStatus, Unit> subscriber = status -> {
            told.add(status);
            return Unit.INSTANCE;
        };
        provider.subscribe(subscriber);
        assertTrue(provider.getCurrentStatus() instanceof BicastNotConnectedStatus);
        // The connected modal's layout is set on the started activity so that its DeviceListView
        // can be watched as presence changes.
        activity.setContentView(R.layout.layout_cast_connected);
        DeviceListView list = CastModalLayoutsTest.find(activity.getWindow().getDecorView(), DeviceListView.class).get(0);

        Device iphone = phone("iPhone", DeviceType.IOS);
        Device pixel = phone("Pixel", DeviceType.ANDROID_MOBILE);
        channel.join(iphone);
        channel.join(pixel);
        // This cast succeeds only if the joins switched the status to connected.
        BicastConnectedStatus connected = (BicastConnectedStatus) provider.getCurrentStatus();
        assertEquals(List.of("iPhone/IOS", "Pixel/ANDROID_MOBILE"), names(connected.getConnectedDevices()));
        assertEquals(2, told.size());
        assertEquals(List.of("iPhone/apple", "Pixel/android"), rows(list));
        BelsarioDevice member = manager.getSession().getMemberPresenceClient().getMembers().get(0);
        // The member presence client is expected to turn the sync Device into a BelsarioDevice
        // with the same id, name, model, version and maker, and the matching BelsarioDeviceType.
        assertEquals(new BelsarioDevice("iPhone-id", "iPhone", "model", "1", "maker", BelsarioDeviceType.IOS), member);

        // After the first phone leaves, the status stays connected and lists only the second
        // phone.
        channel.leave(iphone);
        connected = (BicastConnectedStatus) provider.getCurrentStatus();
        assertEquals(List.of("Pixel/ANDROID_MOBILE"), names(connected.getConnectedDevices()));
        assertEquals(List.of("Pixel/android"), rows(list));

        channel.leave(pixel);
        // When the last phone leaves, the status goes back to not connected.
        assertTrue(provider.getCurrentStatus() instanceof BicastNotConnectedStatus);
        assertEquals(4, told.size());
    }
}
