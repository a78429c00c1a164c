/*
 * Drives the settings screen under Robolectric and checks what it writes to the shared preferences
 * and to the static selection state. Galeria is registered as the MediaStore provider, so picked
 * image URIs resolve to paths. Each test opens the picker through the screen, then hands it an
 * answer with receiveResult. The remaining tests cover the first-run defaults, the cap on stored
 * photos, the permission-denied toast, the share and rate intents, the banner's retry pause and
 * the interstitial shown on opening.
 */
package fenvarel.livewallpapergalleryphotos2;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static fenvarel.livewallpapergalleryphotos2.Anfitrion.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperSettingsTest {

	private LiveWallpaperSettings settings;

	@Before
	public void abre() {
		Robolectric.setupContentProvider(Galeria.class, MediaStore.AUTHORITY);
		settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		// Runs whatever the setup posted to the main looper without moving the clock, so each test
		// starts after that work has finished.
		deja(0);
	}

	private static Uri imagen(int id) {
		// Galeria.ruta turns this into /sdcard/DCIM/<id>.jpg, so imagen(7) is expected back as
		// /sdcard/DCIM/7.jpg.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
	}

	/** The picker that the screen opened last, passing over the permission request. */
	private Intent picker() {
		Intent intent;
		do {
			// Each call takes intents off the shadow's queue, so the permission request and any
			// earlier intents are used up and a later call sees only what was started after.
			intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		} while (!Intent.ACTION_PICK.equals(intent.getAction()));
		return intent;
	}

	/** The gallery's answer to that picker. */
	private void galeriaDevuelve(int resultado, Intent datos) {
		shadowOf(settings).receiveResult(picker(), resultado, datos);
	}

	private Intent varias(int cuantas) {
		// Items are imagen(0) to imagen(cuantas - 1) in order; since the loop starts at 1, a
		// cuantas of 0 or 1 still gives one item.
		ClipData clip = ClipData.newRawUri("", imagen(0));
		for (int n = 1; n < cuantas; n++)
			clip.addItem(new ClipData.Item(imagen(n)));
		Intent datos = new Intent();
		datos.setClipData(clip);
		return datos;
	}

	@Test
	public void guardaLosValoresPorDefecto() {
		SharedPreferences p = preferencias();
		// A null fallback for the strings, and a fallback opposite to the expected value for the
		// booleans, make a missing key fail rather than pass.
		assertEquals("3", p.getString("livewallpaper_nfotos", null));
		assertEquals("99", p.getString("livewallpaper_background2", null));
		assertTrue(p.getBoolean("livewallpaper_fairies1", false));
		assertFalse(p.getBoolean("livewallpaper_fairies2", true));
		assertEquals("1", p.getString("livewallpaper_shape", null));
		assertEquals("1", p.getString("music2", null));
	}

	@Test
	public void eligeVariasFotosDeLaGaleria() {
		ListView lista = settings.findViewById(android.R.id.list);
		// Tapping the first row must ask for READ_EXTERNAL_STORAGE and set the waiting state
		// before any picker answer arrives.
		lista.performItemClick(null, 0, 0);
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				shadowOf(settings).getLastRequestedPermission().requestedPermissions);
		assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_ESPERANDO, LiveWallpaperSettings.estadoSeleccionFoto);
		Intent picker = picker();
		assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// Three items fill slots 0 to 2, with pathfoto2 = /sdcard/DCIM/2.jpg, and pathfoto3 is
		// cleared to "" so the list ends there.
		shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, varias(3));
		assertEquals(Galeria.ruta(imagen(2)), preferencias().getString("pathfoto2", null));
		assertEquals("", preferencias().getString("pathfoto3", null));
		assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_EXITO, LiveWallpaperSettings.estadoSeleccionFoto);
	}

	@Test
	public void masDe49FotosDejan49EnElWallpaper() throws Exception {
		settings.selectImage();
		// Sixty items stop at slot 48, with slot 49 left empty, and a freshly created engine
		// counts 49 photos.
		galeriaDevuelve(Activity.RESULT_OK, varias(60));
		assertEquals(Galeria.ruta(imagen(48)), preferencias().getString("pathfoto48", null));
		assertEquals("", preferencias().getString("pathfoto49", null));
		LiveWallpaper.TestPatternEngine motor = (LiveWallpaper.TestPatternEngine) Robolectric
				.buildService(LiveWallpaper.class).create().get().onCreateEngine();
		assertEquals(49, motor.totalFotos);
	}

	@Test
	public void unaFotoVaAlPrimerHueco() {
		// Slot 0 is used and slot 1 is empty, so a single pick must land in slot 1.
		settings.guardarPathFoto(0, "/a.jpg");
		settings.guardarPathFoto(1, "");
		settings.selectImage();
		galeriaDevuelve(Activity.RESULT_OK, new Intent().setData(imagen(7)));
		assertEquals(Galeria.ruta(imagen(7)), preferencias().getString("pathfoto1", null));
		// With slots 0 to 48 all filled, the next single pick is expected in slot 0.
		for (int n = 0; n < 49; n++)
			settings.guardarPathFoto(n, "/f" + n + ".jpg");
		settings.selectImage();
		galeriaDevuelve(Activity.RESULT_OK, new Intent().setData(imagen(8)));
		assertEquals(Galeria.ruta(imagen(8)), preferencias().getString("pathfoto0", null));
	}

	@Test
	public void fotoSinRutaSeDejaFuera() {
		// one in the cloud, one from an app that gives no cursor
		Uri otraApp = Uri.parse("content://otra.app/fotos/1");
		// The five items are imagen(0), imagen(1), NUBE (a cursor with only DISPLAY_NAME), a URI
		// no provider answers, and imagen(2); imagen(2) landing in slot 2 shows the two pathless
		// items are dropped without leaving gaps.
		Intent datos = varias(2);
		datos.getClipData().addItem(new ClipData.Item(Galeria.NUBE));
		datos.getClipData().addItem(new ClipData.Item(otraApp));
		datos.getClipData().addItem(new ClipData.Item(imagen(2)));
		settings.selectImage();
		galeriaDevuelve(Activity.RESULT_OK, datos);
		assertEquals(Galeria.ruta(imagen(2)), preferencias().getString("pathfoto2", null));
		assertEquals("", preferencias().getString("pathfoto3", null));
		// Picked alone, each pathless item gives FALLO and leaves slot 3 empty as before.
		for (Uri foto : new Uri[] { Galeria.NUBE, otraApp }) {
			settings.selectImage();
			galeriaDevuelve(Activity.RESULT_OK, new Intent().setData(foto));
			assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_FALLO, LiveWallpaperSettings.estadoSeleccionFoto);
			assertEquals("", preferencias().getString("pathfoto3", null));
		}
	}

	@Test
	public void cancelarDejaFallo() {
		settings.selectImage();
		galeriaDevuelve(Activity.RESULT_CANCELED, null);
		assertEquals(LiveWallpaperSettings.ESTADO_SELECCION_FOTO_FALLO, LiveWallpaperSettings.estadoSeleccionFoto);
	}

	@Test
	public void fondoTresAbreLaGaleria() {
		ListPreference fondo = (ListPreference) settings.findPreference("livewallpaper_background");
		// Value "2" must start nothing, while "3" must open the picker on the external images URI.
		fondo.setValue("2");
		assertNull(shadowOf(settings).getNextStartedActivityForResult());
		fondo.setValue("3");
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker().getData());
	}

	@Test
	public void permisoDenegadoAvisa() {
		settings.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
		// The reset clears the last toast, so the second assertion only passes if an empty result
		// shows the toast again.
		ShadowToast.reset();
		settings.onRequestPermissionsResult(1, new String[0], new int[0]);
		assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void compartirYPuntuar() {
		// The demo button must be hidden; sharing wraps an ACTION_SEND carrying the store link in
		// a chooser, and rating opens the market URI directly.
		assertFalse(settings.findViewById(R.id.botondemo2).isShown());
		settings.findViewById(R.id.boton_compartir).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=fenvarel.livewallpapergalleryphotos2"));
		settings.findViewById(R.id.boton_puntuar).performClick();
		assertEquals("market://details?id=fenvarel.livewallpapergalleryphotos2",
				shadowOf(settings).getNextStartedActivity().getData().toString());
	}

	@Test
	public void bannerReintentaConPausaCreciente() throws Exception {
		LinearLayout banner = settings.findViewById(R.id.para_banner);
		AdView adView = (AdView) banner.getChildAt(0);
		// pausa changes while the test thread sleeps and the main looper is not run, so the test
		// polls in real time, for at most 40 × 100 ms = 4 s.
		Object listener = lee(adView, "listener");
		// the first failure waits a second, then loads again
		for (int n = 0; n < 40 && (int) lee(listener, "pausa") < 2000; n++)
			Thread.sleep(100);
		assertEquals(2000, lee(listener, "pausa"));
		// Runs the reload the listener posted; pausa must stay 2000 for 1.5 s and then read 3000,
		// growing by 1000 after the second failure.
		deja(0);
		// that load fails too, and the next wait is two seconds
		Thread.sleep(1500);
		assertEquals(2000, lee(listener, "pausa"));
		Thread.sleep(1000);
		assertEquals(3000, lee(listener, "pausa"));
	}

	@Test
	public void interstitialSeMuestraRecargaOCrea() {
		// One-element arrays let the anonymous subclass record calls that the test then reads.
		final int[] cargas = { 0 };
		final boolean[] mostrado = { false };
		final boolean[] cargado = { false };
		Preview.mInterstitialAd = new InterstitialAd(settings) {
			@Override
			public void loadAd(AdRequest adRequest) {
				cargas[0]++;
			}

			@Override
			public boolean isLoaded() {
				return cargado[0];
			}

			@Override
			public void show() {
				mostrado[0] = true;
			}
		};
		// The counter is reset because it is static and would otherwise carry over from earlier
		// tests.
		Preview.contadorInterstitial = 0;
		Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		// Two openings while isLoaded() is false must request a load once in all and show nothing.
		assertEquals(1, cargas[0]);
		assertFalse(mostrado[0]);
		cargado[0] = true;
		// Once loaded, the next opening must call show().
		Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		assertTrue(mostrado[0]);
		Preview.mInterstitialAd = null;
		// With no interstitial left in Preview, opening the screen must create one.
		Robolectric.buildActivity(LiveWallpaperSettings.class).setup();
		assertNotNull(Preview.mInterstitialAd);
	}
}
