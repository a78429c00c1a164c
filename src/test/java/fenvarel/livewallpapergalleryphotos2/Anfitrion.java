package fenvarel.livewallpapergalleryphotos2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, shared by the start and the tests: what the wallpaper system does to run an
 * engine (attached by reflection, as sdk 35 under Robolectric allows no real attach), a screen
 * bitmap it paints on, and the PNG of what a screen shows.
 */
final class Anfitrion {

	/** What the attached engine's surface shows. */
	static Bitmap pantalla;

	/**
	 * Creates the service, takes its engine from onCreateEngine(), attaches it as the wallpaper
	 * system does (in its preview when preview is set) and makes it visible.
	 */
	static WallpaperService.Engine arrancaMotor(Class<? extends WallpaperService> clase, boolean preview) throws Exception {
		WallpaperService servicio = Robolectric.buildService(clase).create().get();
		WallpaperService.Engine motor = servicio.onCreateEngine();

		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		Class<?> envoltorio = Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper");
		Object sistema = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, envoltorio);
		pon(envoltorio, sistema, "mIsPreview", preview);
		pon(WallpaperService.Engine.class, motor, "mIWallpaperEngine", sistema);
		pon(WallpaperService.Engine.class, motor, "mDrawingAllowed", true);

		DisplayMetrics metrics = servicio.getResources().getDisplayMetrics();
		pantalla = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = motor.getSurfaceHolder();
		pon(Class.forName("com.android.internal.view.BaseSurfaceHolder"), holder, "mSurface", new Surface() {
			@Override
			public Canvas lockHardwareCanvas() {
				Canvas canvas = new Canvas(pantalla);
				canvas.setDensity(Bitmap.DENSITY_NONE);
				return canvas;
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		});

		motor.onCreate(holder);
		motor.onSurfaceChanged(holder, PixelFormat.RGBA_8888, pantalla.getWidth(), pantalla.getHeight());
		motor.onVisibilityChanged(true);
		return motor;
	}

	/** Lets the main looper run the engine's frames for that long. */
	static void deja(long milisegundos) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milisegundos));
	}

	static Bitmap pantallazo(Activity actividad) {
		shadowOf(Looper.getMainLooper()).idle();
		View vista = actividad.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(vista.getWidth(), vista.getHeight(), Bitmap.Config.ARGB_8888);
		vista.draw(new Canvas(imagen));
		return imagen;
	}

	static String guardaPng(Bitmap imagen, String nombre) throws Exception {
		File archivo = new File("target", nombre);
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
		return archivo.getPath();
	}

	static SharedPreferences preferencias() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(LiveWallpaper.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** A photo as the camera leaves it: a JPEG of one colour, with an EXIF orientation. */
	static String foto(String nombre, int ancho, int alto, int color, int orientacion) throws Exception {
		Bitmap imagen = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		imagen.eraseColor(color);
		File archivo = new File("target/fotos", nombre + ".jpg");
		archivo.getParentFile().mkdirs();
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			imagen.compress(Bitmap.CompressFormat.JPEG, 95, salida);
		}
		ExifInterface exif = new ExifInterface(archivo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientacion);
		exif.saveAttributes();
		return archivo.getPath();
	}

	static Object lee(Object objeto, String campo) throws Exception {
		Field f = objeto.getClass().getDeclaredField(campo);
		f.setAccessible(true);
		return f.get(objeto);
	}

	private static void pon(Class<?> clase, Object objeto, String campo, Object valor) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(objeto, valor);
	}
}
