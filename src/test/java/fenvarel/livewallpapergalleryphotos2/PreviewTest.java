/*
 * Robolectric tests of the Preview screen: each test gets a freshly built activity, clicks one of
 * its buttons and reads the Intent it started from the activity's shadow, or checks the ad views
 * the screen set up.
 */
package fenvarel.livewallpapergalleryphotos2;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static fenvarel.livewallpapergalleryphotos2.Anfitrion.deja;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

	private Preview preview;

	@Before
	public void abre() {
		// setup() runs the activity through create, start and resume, so the buttons exist and
		// have their click listeners before any test clicks them.
		preview = Robolectric.buildActivity(Preview.class).setup().get();
	}

	@Test
	public void botonSetAbreLaVistaPreviaDelWallpaper() {
		preview.findViewById(R.id.botonset).performClick();
		// Reading the next started-for-result activity requires that the button launches with
		// startActivityForResult; a plain start would leave this null and fail.
		Intent intent = shadowOf(preview).getNextStartedActivityForResult().intent;
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(preview, LiveWallpaper.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void botonSettingsAbreLosAjustes() {
		preview.findViewById(R.id.botonsettings).performClick();
		assertEquals(LiveWallpaperSettings.class.getName(),
				shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void botonPrivacyAbreLaPagina() {
		preview.findViewById(R.id.botonprivacy).performClick();
		Intent intent = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://privacy-policy.example/home", intent.getDataString());
	}

	@Test
	public void anunciosConUnSoloReintento() {
		assertEquals(View.GONE, preview.findViewById(R.id.botonyour).getVisibility());
		assertNotNull(Preview.mInterstitialAd);
		LinearLayout banner = preview.findViewById(R.id.para_banner_2);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		deja(0);
		// Exactly one entry under this tag is required, so a second logged failure fails the test.
		assertEquals(1, ShadowLog.getLogsForTag("falloPreview").size());
	}
}
