package fenvarel.livewallpapergalleryphotos2;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric as the host opens Preview as the launcher does, follows its buttons as a
 * user would and runs the wallpaper engine, writing each screen to a PNG under target/.
 * Run with: mvn -q test -Dtest=Arranque [-Dphotos=/path/a.jpg,/path/b.jpg]
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Preview preview = Robolectric.buildActivity(Preview.class).setup().get();
		System.out.println("Preview opened: " + Anfitrion.guardaPng(Anfitrion.pantallazo(preview), "preview.png"));

		preview.findViewById(R.id.botonsettings).performClick();
		Intent intent = shadowOf(preview).getNextStartedActivity();
		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class, intent).setup().get();
		String fotos = System.getProperty("photos", "");
		int n = 0;
		for (String foto : fotos.split(",")) {
			if (foto.length() > 0) settings.guardarPathFoto(n++, foto);
		}
		settings.guardarPathFoto(n, "");
		System.out.println("Settings opened from " + intent.getComponent().getShortClassName() + " with "
				+ n + " photos: " + Anfitrion.guardaPng(Anfitrion.pantallazo(settings), "settings.png"));

		preview.findViewById(R.id.botonset).performClick();
		intent = shadowOf(preview).getNextStartedActivity();
		ComponentName servicio = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		Anfitrion.arrancaMotor(Class.forName(servicio.getClassName()).asSubclass(WallpaperService.class), true);
		Anfitrion.deja(3000);
		System.out.println(intent.getAction() + " ran " + servicio.getShortClassName() + ": "
				+ Anfitrion.guardaPng(Anfitrion.pantalla, "wallpaper.png"));
	}
}
