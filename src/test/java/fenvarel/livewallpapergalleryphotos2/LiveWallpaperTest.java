/*
 * Starts the wallpaper engine through Anfitrion.arrancaMotor, which paints into the shared
 * pantalla bitmap, then checks its pixels, photo arrays, particles and music player against the
 * shared preferences. Each test writes its preferences first, because the engine reads them when
 * it starts or becomes visible again. Photos are one-colour JPEGs made by Anfitrion.foto with a
 * chosen EXIF orientation, and private engine fields are read by reflection. Particles are off
 * before each test, and every media source reports a 1000 ms clip with no preparation delay.
 */
package fenvarel.livewallpapergalleryphotos2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static fenvarel.livewallpapergalleryphotos2.Anfitrion.*;
import static fenvarel.livewallpapergalleryphotos2.LiveWallpaper.TestPatternEngine.Grafico_foto;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

	@Before
	public void sinParticulas() {
		// commit() writes synchronously, so the value is stored before any engine in the test
		// reads it.
		preferencias().edit().putBoolean("livewallpaper_fairies1", false).commit();
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static LiveWallpaper.TestPatternEngine motor(boolean preview) throws Exception {
		return (LiveWallpaper.TestPatternEngine) arrancaMotor(LiveWallpaper.class, preview);
	}

	private static int colorFondo(int n) {
		// The top-left pixel of drawable background<n>, found by name, is what the screen pixels
		// are compared with.
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
				RuntimeEnvironment.getApplication().getResources().getIdentifier("background" + n, "drawable",
						RuntimeEnvironment.getApplication().getPackageName())).getPixel(0, 0);
	}

	private static void toca(LiveWallpaper.TestPatternEngine motor, int accion, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and the point vary.
		motor.onTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
	}

	private static void tap(LiveWallpaper.TestPatternEngine motor) {
		// A down and an up at the same point, (160, 260).
		toca(motor, MotionEvent.ACTION_DOWN, 160, 260);
		toca(motor, MotionEvent.ACTION_UP, 160, 260);
	}

	private static MediaPlayer musica(LiveWallpaper.TestPatternEngine motor) throws Exception {
		return (MediaPlayer) lee(motor, "mPlayer");
	}

	private static int vivas(Fairies hadas) {
		// A slot counts as live when its remaining life is above 0.
		int n = 0;
		for (int vida : hadas.particulaVida)
			if (vida > 0) n++;
		return n;
	}

	@Test
	public void fondoElegidoCubreLaPantalla() throws Exception {
		preferencias().edit().putString("livewallpaper_background2", "5").commit();
		motor(false);
		// Pixels near two opposite corners both matching background5 show the image covers the
		// whole screen.
		assertEquals(colorFondo(5), pantalla.getPixel(1, 1));
		assertEquals(colorFondo(5), pantalla.getPixel(pantalla.getWidth() - 2, pantalla.getHeight() - 2));
	}

	@Test
	public void fondoAleatorioDeSuGrupo() throws Exception {
		for (String tipo : new String[] { "99", "98" }) {
			preferencias().edit().putString("livewallpaper_background2", tipo).commit();
			motor(false);
			List<Integer> grupo = new ArrayList<>();
			for (int n = 1; n <= 9; n++)
				grupo.add(colorFondo(tipo.equals("99") ? n : n + 10));
			assertTrue(tipo, grupo.contains(pantalla.getPixel(1, 1)));
		}
	}

	@Test
	public void fotosAparecenEnPantalla() throws Exception {
		int[] colores = { Color.RED, Color.GREEN, Color.BLUE };
		for (int n = 0; n < 3; n++)
			preferencias().edit().putString("pathfoto" + n, foto("w2_" + n, 800, 600, colores[n], 1)).commit();
		// Three photos with slot 3 empty, and nfotos "1" must give 6 photo slots.
		preferencias().edit().putString("pathfoto3", "").putString("livewallpaper_nfotos", "1").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		deja(500);
		assertEquals(3, motor.totalFotos);
		assertEquals(6, motor.MAX_FOTOS);
		Bitmap[] sprites = (Bitmap[]) lee(motor, "Sprites");
		int opacas = 0;
		for (int n = 0; n < motor.MAX_FOTOS; n++) {
			// Slots with no sprite, and the current slot with the one after it (mod MAX_FOTOS),
			// are left out of the check.
			if (sprites[n + Grafico_foto] == null || n == motor.fotoActual || n == (motor.fotoActual + 1) % motor.MAX_FOTOS)
				continue;
			// The centre pixel of each checked slot must match the colour of the photo it shows,
			// with each channel within 12 of the JPEG colour.
			int pixel = pantalla.getPixel(motor.fotoX[n] + motor.fotoAX[n] / 2, motor.fotoY[n] + motor.fotoAY[n] / 2);
			int esperado = colores[motor.fotoN[n]];
			assertEquals(Color.red(esperado), Color.red(pixel), 12);
			assertEquals(Color.green(esperado), Color.green(pixel), 12);
			assertEquals(Color.blue(esperado), Color.blue(pixel), 12);
			opacas++;
		}
		// Fails if every slot was skipped, so at least one centre pixel was compared.
		assertTrue(opacas > 0);
	}

	@Test
	public void fotosNoSeSolapanNiSeRepiten() throws Exception {
		for (int n = 0; n < 8; n++)
			preferencias().edit().putString("pathfoto" + n, foto("r_" + n, 400, 300, Color.GRAY, 1)).commit();
		preferencias().edit().putString("pathfoto8", "").putString("livewallpaper_nfotos", "1").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		deja(300);
		Bitmap[] sprites = (Bitmap[]) lee(motor, "Sprites");
		for (int a = 0; a < 6; a++)
			for (int b = a + 1; b < 6; b++) {
				// Each pair of loaded slots must show different photos and must be more than 15 px
				// apart on some axis; a at x 10 with width 100 and b at x 126 pass, since 10 + 100
				// + 15 = 125 < 126.
				if (sprites[a + Grafico_foto] == null || sprites[b + Grafico_foto] == null) continue;
				assertNotEquals(motor.fotoN[a], motor.fotoN[b]);
				boolean separadas = motor.fotoX[a] + motor.fotoAX[a] + 15 < motor.fotoX[b]
						|| motor.fotoX[b] + motor.fotoAX[b] + 15 < motor.fotoX[a]
						|| motor.fotoY[a] + motor.fotoAY[a] + 15 < motor.fotoY[b]
						|| motor.fotoY[b] + motor.fotoAY[b] + 15 < motor.fotoY[a];
				assertTrue(a + " y " + b, separadas);
			}
	}

	@Test
	public void cargaFotoReduceYEndereza() throws Exception {
		preferencias().edit().putString("pathfoto0", foto("girada", 400, 300, Color.RED, 6)).commit();
		// Built without arrancaMotor, so cargaFoto runs with no surface attached.
		LiveWallpaper.TestPatternEngine motor = (LiveWallpaper.TestPatternEngine) Robolectric
				.buildService(LiveWallpaper.class).create().get().onCreateEngine();
		Bitmap[] sprites = (Bitmap[]) lee(motor, "Sprites");
		// Orientation 6 on a 400×300 photo must give a sprite with width and height swapped. The
		// third argument caps the result: with 40000, half size 150×200 (30000 px); with 200000,
		// full size 300×400 (120000 px).
		motor.cargaFoto(0, 0, 40000);
		assertEquals(150, sprites[Grafico_foto].getWidth());
		assertEquals(200, sprites[Grafico_foto].getHeight());
		motor.cargaFoto(0, 0, 200000);
		assertEquals(300, sprites[Grafico_foto].getWidth());
		assertEquals(400, sprites[Grafico_foto].getHeight());
	}

	@Test
	public void cuentaFotosHastaElPrimerHueco() throws Exception {
		preferencias().edit().putString("pathfoto0", "/a.jpg").putString("pathfoto1", "")
				.putString("pathfoto2", "/c.jpg").commit();
		// The empty slot 1 ends the count at 1, even though slot 2 holds a path.
		assertEquals(1, motor(false).totalFotos);
	}

	@Test
	public void leerPathFotoDaLaRutaEntera() throws Exception {
		File jpeg = new File("target/fotos/larga.jpeg");
		// A renamed .jpeg must come back whole, "/d/p.c" unchanged, and "sinpunto" as "" from both
		// the engine and the settings.
		new File(foto("larga", 40, 30, Color.RED, 1)).renameTo(jpeg);
		preferencias().edit().putString("pathfoto0", jpeg.getPath()).putString("pathfoto1", "/d/p.c")
				.putString("pathfoto2", "sinpunto").commit();
		LiveWallpaperSettings settings = Robolectric.buildActivity(LiveWallpaperSettings.class).setup().get();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		assertEquals(jpeg.getPath(), motor.leerPathFoto(0));
		assertEquals("/d/p.c", motor.leerPathFoto(1));
		assertEquals("/d/p.c", settings.leerPathFoto(1));
		assertEquals("", motor.leerPathFoto(2));
		assertEquals("", settings.leerPathFoto(2));
		motor.cargaFoto(0, 0, 40000);
		// A width of 40 shows the 40×30 photo was loaded at full size from the .jpeg path.
		assertEquals(40, ((Bitmap[]) lee(motor, "Sprites"))[Grafico_foto].getWidth());
	}

	@Test
	public void sinFotosPideElegirlas() throws Exception {
		preferencias().edit().putString("livewallpaper_background2", "1").commit();
		motor(false);
		int fondo = colorFondo(1);
		int banda = pantalla.getPixel(1, 150);
		// With no photos set, the pixel at (1, 150) must be darker than the background in red and
		// green.
		assertTrue(Color.red(banda) < Color.red(fondo) && Color.green(banda) < Color.green(fondo));
		// the camera icon, 72 px wide, below the text: AnchoDevice / 2 - 65, AltoDevice / 2 + 2 lines
		assertEquals(Color.rgb(245, 245, 245), pantalla.getPixel(95 + 36, 309 + 36));
	}

	@Test
	public void particulasAparecenSeMuevenYSeApagan() throws Exception {
		preferencias().edit().putBoolean("livewallpaper_fairies1", true).putBoolean("livewallpaper_fairies2", true)
				.putString("livewallpaper_shape", "3").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		Fairies hadas = motor.mySkyrockets;
		// Shape "3" must give graphic 2 and 14 live particles at start, in slots 0 to 13.
		assertEquals(14, vivas(hadas));
		assertEquals(2, hadas.particulaGrafico[0]);
		float x = hadas.particulaX[0], y = hadas.particulaY[0];
		deja(200);
		// Within 200 ms, particle 0 must have moved.
		assertTrue(x != hadas.particulaX[0] || y != hadas.particulaY[0]);
		toca(motor, MotionEvent.ACTION_DOWN, 50, 60);
		// A touch must add 5 particles, and the first one goes to slot 14, the first free slot,
		// placed exactly at the touch point.
		assertEquals(19, vivas(hadas));
		assertEquals(50f, hadas.particulaX[14], 0.01f);
		assertEquals(60f, hadas.particulaY[14], 0.01f);
		toca(motor, MotionEvent.ACTION_MOVE, 70, 60);
		// A move must add one more particle.
		assertEquals(20, vivas(hadas));
		// After 150 × 25 + 500 = 4250 ms, all particles must have died.
		deja(Fairies.VIDA * 25 + 500);
		assertEquals(0, vivas(hadas));
	}

	@Test
	public void particulasSegunPreferencias() throws Exception {
		preferencias().edit().putBoolean("livewallpaper_fairies1", true).putString("livewallpaper_shape", "1").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		// With fairies1 on and shape "1", there are 20 particles at start and a touch adds none.
		assertEquals(20, vivas(motor.mySkyrockets));
		toca(motor, MotionEvent.ACTION_DOWN, 50, 60);
		assertEquals(20, vivas(motor.mySkyrockets));
		preferencias().edit().putBoolean("livewallpaper_fairies1", false).putBoolean("livewallpaper_fairies2", true).commit();
		motor = motor(false);
		assertEquals(0, vivas(motor.mySkyrockets));
		toca(motor, MotionEvent.ACTION_DOWN, 50, 60);
		// With only fairies2 on, there are none at start and a touch must create 8.
		assertEquals(8, vivas(motor.mySkyrockets));
	}

	@Test
	public void tapEnciendeYApagaLaMusica() throws Exception {
		preferencias().edit().putString("pathfoto0", "/a.jpg").putString("pathfoto1", "").putString("music2", "2").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		// One photo and music "2": a tap must play R.raw.musica, a second tap stops it, and hiding
		// the wallpaper stops the third.
		tap(motor);
		assertTrue(musica(motor).isPlaying());
		assertEquals(R.raw.musica, shadowOf(musica(motor)).getSourceResId());
		tap(motor);
		assertFalse(musica(motor).isPlaying());
		tap(motor);
		motor.onVisibilityChanged(false);
		assertFalse(musica(motor).isPlaying());
	}

	@Test
	public void musicaNoSuenaSinTapValido() throws Exception {
		preferencias().edit().putString("pathfoto0", "/a.jpg").putString("pathfoto1", "").putString("music2", "1").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		tap(motor);
		// With music "1" a tap creates no player. After switching to "2", a 25 px drag, a tap at x
		// 20 and a tap with slot 0 emptied must all still leave it null.
		assertNull(musica(motor));
		preferencias().edit().putString("music2", "2").commit();
		toca(motor, MotionEvent.ACTION_DOWN, 160, 260);
		toca(motor, MotionEvent.ACTION_MOVE, 185, 260);
		toca(motor, MotionEvent.ACTION_UP, 185, 260);
		assertNull(musica(motor));
		toca(motor, MotionEvent.ACTION_DOWN, 20, 260);
		toca(motor, MotionEvent.ACTION_UP, 20, 260);
		assertNull(musica(motor));
		preferencias().edit().putString("pathfoto0", "").commit();
		tap(motor);
		assertNull(musica(motor));
	}

	@Test
	public void musicaAlternaEmpezandoPorLaSegunda() throws Exception {
		preferencias().edit().putString("pathfoto0", "/a.jpg").putString("pathfoto1", "").putString("music2", "4").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		// slot 1 given another sound, to tell the two apart
		((int[]) lee(motor, "Music"))[1] = R.raw.musica + 1;
		// The first tap must play R.raw.musica; after two more taps the source must be the value
		// written into slot 1.
		tap(motor);
		assertEquals(R.raw.musica, shadowOf(musica(motor)).getSourceResId());
		tap(motor);
		tap(motor);
		assertEquals(R.raw.musica + 1, shadowOf(musica(motor)).getSourceResId());
	}

	@Test
	public void toqueEnLaVistaPreviaSinFotosAbreAjustes() throws Exception {
		LiveWallpaper.TestPatternEngine motor = motor(true);
		// In preview with no photos, a touch at y 100 starts nothing, while one at (160, 260) must
		// start LiveWallpaperSettings, read from the application's shadow.
		toca(motor, MotionEvent.ACTION_DOWN, 160, 100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		toca(motor, MotionEvent.ACTION_DOWN, 160, 260);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LiveWallpaperSettings.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void cambiosDeAjustesLleganAlMotor() throws Exception {
		preferencias().edit().putString("livewallpaper_background2", "5").commit();
		LiveWallpaper.TestPatternEngine motor = motor(false);
		preferencias().edit().putString("livewallpaper_shape", "4").commit();
		// A shape change committed while visible must reach the particles at once, with shape "4"
		// giving graphic 3.
		assertEquals(3, motor.mySkyrockets.graficoParticula);
		motor.onVisibilityChanged(false);
		// Changes made while hidden must show up when visible again, as background7 and 12 photo
		// slots for nfotos "4".
		preferencias().edit().putString("livewallpaper_background2", "7").putString("livewallpaper_nfotos", "4").commit();
		motor.onVisibilityChanged(true);
		assertEquals(colorFondo(7), pantalla.getPixel(1, 1));
		assertEquals(12, motor.MAX_FOTOS);
	}
}
