/*
 * Inflates both cast modal layouts under Robolectric and checks their custom views, resource
 * values, placement and measured sizes, and that every listed drawable is not fully transparent.
 * It also checks that MobileFrameView shows and hides its cast icon together with the icon's
 * background.
 */
package tv.belsario.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.screen.api.session.bicast.status.ui.views.ConnectedModalView;
import tv.belsario.screen.api.session.bicast.status.ui.views.DeviceListView;
import tv.belsario.screen.api.session.bicast.status.ui.views.HeaderStackView;
import tv.belsario.screen.api.session.bicast.status.ui.views.MobileFrameView;
import tv.belsario.screen.api.session.bicast.status.ui.views.QrCodeImageView;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CastModalLayoutsTest {

    /**
     * Walks the tree depth first and collects the root and each descendant of the given type in
     * layout order, so get(0) is the first match.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    @Test
    public void bothModalLayoutsInflateWithTheirViewsAndResourceValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        activity.setContentView(R.layout.layout_cast_connected);
        // Draining the main looper runs any pending layout work before views are searched and
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        ConnectedModalView modal = find(activity.getWindow().getDecorView(), ConnectedModalView.class).get(0);
        HeaderStackView header = find(modal, HeaderStackView.class).get(0);
        // The header title must come from the string resource.
        assertEquals(activity.getString(R.string.vzb_tv_cast_connected_title), header.getTitleTextView().getText().toString());
        assertEquals(1, find(modal, DeviceListView.class).size());
        assertEquals(1, find(modal, MobileFrameView.class).size());
        int padding = activity.getResources().getDimensionPixelSize(R.dimen.vzb_tv_modal_padding);
        assertTrue(padding > 0);
        // The padding resource must be positive and must be applied as the modal's top padding.
        assertEquals(padding, modal.getPaddingTop());
        int[] headerAt = new int[2];
        header.getLocationInWindow(headerAt);
        // The header's position in the window must be at or below the action bar's height.
        assertTrue("the modal starts below the action bar", headerAt[1] >= activity.getActionBar().getHeight());
        for (int art : new int[] {R.drawable.vzb_app_logo, R.drawable.vzb_cast_icon_connected, R.drawable.vzb_cast_icon_not_connected,
                R.drawable.vzb_ic_android_phone, R.drawable.vzb_ic_apple_phone, R.drawable.vzb_mobile_frame_not_connected,
                R.drawable.vzb_qr_placeholder}) {
            // Each drawable must report an opacity other than TRANSPARENT.
            assertNotEquals("art shows", PixelFormat.TRANSPARENT, activity.getDrawable(art).getOpacity());
        }

        // This layout replaces the connected one as the content view.
        activity.setContentView(R.layout.layout_cast_not_connected);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        QrCodeImageView qrCode = find(root, QrCodeImageView.class).get(0);
        int qrSize = activity.getResources().getDimensionPixelSize(R.dimen.vzb_tv_mobile_app_install_qr);
        assertTrue(qrSize > 0);
        // The QR view is measured to the positive size given by its dimension resource.
        assertEquals(qrSize, qrCode.getMeasuredWidth());
        MobileFrameView frame = find(root, MobileFrameView.class).get(0);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.vzb_tv_mobile_frame_height),
                frame.getMeasuredHeight());
        // The frame's image view must have a drawable.
        assertNotNull(frame.getMobileFrameImageView().getDrawable());
    }

    @Test
    public void castIconAndItsBackgroundShowAndHideTogether() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // showCastIcon is set without a source, so the icon's background starts hidden.
        MobileFrameView withoutSource = new MobileFrameView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.vzb_tv_showCastIcon, "true").build());
        MobileFrameView withSource = new MobileFrameView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.vzb_tv_showCastIcon, "true")
                .addAttribute(R.attr.vzb_tv_castIconSrc, "@drawable/vzb_cast_icon_connected").build());
        LinearLayout root = new LinearLayout(activity);
        root.addView(withoutSource);
        root.addView(withSource);
        activity.setContentView(root);

        // The icon's parent view serves as its background; isShown is true only when every
        // ancestor is visible too.
        View emptyBackground = (View) withoutSource.getCastIconImageView().getParent();
        assertFalse(emptyBackground.isShown());
        withoutSource.setCastIcon(R.drawable.vzb_cast_icon_connected);
        // Setting a source makes both the icon and its background shown.
        assertTrue(withoutSource.getCastIconImageView().isShown());

        assertTrue(withSource.getCastIconImageView().isShown());
        withSource.hideCastIcon();
        // hideCastIcon hides the background view along with the icon.
        assertFalse(((View) withSource.getCastIconImageView().getParent()).isShown());
    }
}
