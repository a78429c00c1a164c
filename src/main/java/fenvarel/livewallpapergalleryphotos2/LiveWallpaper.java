package fenvarel.livewallpapergalleryphotos2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class LiveWallpaper extends WallpaperService {

	public static final String SHARED_PREFS_NAME = "livewallpapersettings";

	@Override
	public void onCreate() {
		super.onCreate();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public Engine onCreateEngine() {

		//Aqui se crea el Engine
		return new TestPatternEngine();
	}

	class TestPatternEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {

		private final Handler mHandler = new Handler();
		/**
		 * Each run draws one frame, and drawFrame posts this runnable again while visible, which
		 * forms the animation loop.
		 */
		private final Runnable mDrawPattern = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		//Audio
		private int Music[] = new int[5];
		private boolean musicplaying = false;
		private MediaPlayer mPlayer;
		private volatile String tipoMusic = "1";
		private int activarMusica = 0;
		private int contadorMusica = 0;
		
		/**
		 * Number of photo slots on screen, set to 6, 8, 10 or 12 from preferences. It must stay
		 * within the 15 entries of the fotoX..fotoN arrays.
		 */
		public volatile int MAX_FOTOS = 5;
		/**
		 * Frames per slideshow cycle. One photo is replaced when contadorCiclos % SPEED is 0. It
		 * is also a divisor in the fade arithmetic, so it must not be 0.
		 */
		public volatile int SPEED = 100;

		private boolean mVisible;

		private SharedPreferences mPreferencias;

		//Los parametros de preferencias seran los siguientes
		public volatile int totalFotos = 0;
		public volatile int fotoActual = 0;
		/**
		 * Number of upcoming frames that load a photo regardless of the cycle position.
		 */
		public volatile int forzarCargaFoto = 0;
		long nowTiempo = 0;
		long lastTiempo = 0;

		public long contadorCiclos = 0;
		public int AnchoDevice = 100;
		public int AltoDevice = 100;
		public int MaxDevice = 100;
		public int MinDevice = 100;

		private String tipoBackground2 = "99";
		
		private String nfotos = "3";
		
		private String miTexto1 = "";

		private Boolean hidePhotos = false;
		
		private Boolean fairies1 = true;
		private Boolean fairies2 = false;
		
		private String shapeType = "1";
		
		private float lastX = 0;
		private float lastY = 0;

		private int EngineInDensity = 240;

		//Gráficos
		public static final int Grafico_fondo = 0;
		/**
		 * Photo slots use sprites Grafico_foto .. Grafico_foto + MAX_FOTOS - 1. Slot 0 holds the
		 * background and slot 1 the camera icon.
		 */
		public static final int Grafico_foto = 4;

		private static final int MaxSprites = 100;
		private Bitmap Sprites[] = new Bitmap[MaxSprites];
		/**
		 * Set when hidden, so the next painted frame re-reads preferences.
		 */
		private boolean ordenCambiar = false;
		private boolean cambiaTodo = true;

		// Mis variables y Posiciones graficos
		public static final int POS_UP_LEFT = 0;
		public static final int POS_UP_RIGHT = 1;
		public static final int POS_DOWN_LEFT = 2;
		public static final int POS_DOWN_RIGHT = 3;
		public static final int POS_CENTER = 4;
		public static final int POS_UP_CENTER = 5;
		public static final int POS_DOWN_CENTER = 6;
		private Paint MiColor = new Paint();

		//Variables Tactiles
		int xTest = 0;
		int yTest = 0;

		/**
		 * Per photo slot: position, width and height, and the photo number shown there.
		 */
		final int[] fotoX = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  };
		final int[] fotoY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  };
		final int[] fotoAX = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  };
		final int[] fotoAY = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  };
		final int[] fotoN = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,  };
		
		Camera mCamera = new Camera();
		Matrix mMatrix = new Matrix();

		//Propias App
		Fairies mySkyrockets = new Fairies(getResources());

		//Filtros
		private Paint FiltroSprite;

		//Texto
		Typeface fuente1;

		GradientDrawable mGradient;

		public Canvas engineCanvas;

		TestPatternEngine() {

			//Inicio variables

			MiColor.setAntiAlias(true);
			MiColor.setTextSize(10);
			MiColor.setARGB(255, 255, 255, 255);

			FiltroSprite = new Paint();
			FiltroSprite.setAntiAlias(true);
			FiltroSprite.setARGB(255, 255, 255, 255);

			// Gives the background slot a bitmap before preferences choose one. It stays if the
			// chosen value matches no background.
			loadSprite(Grafico_fondo, R.drawable.icon);

			loadSprite(1, R.drawable.ic_photo_camera_white_48dp);

			loadSprite(Grafico_foto, R.drawable.yourpicture);

			//Musica
			loadMusic(1, R.raw.musica);

			loadMusic(2, R.raw.musica);

			//Textos
			fuente1 = Typeface.createFromAsset(getAssets(), "cirpnova_d.ttf");
			MiColor.setTypeface(fuente1);

			//** Carga preferencias ***/
			mPreferencias = LiveWallpaper.this.getSharedPreferences(
					SHARED_PREFS_NAME, Context.MODE_PRIVATE);

			//Registro el cambios de las mismas
			mPreferencias.registerOnSharedPreferenceChangeListener(this);

			//Leo las fotos
			leerFotos();

			// Leo las preferencias
			this.onSharedPreferenceChanged(mPreferencias, null);

		}

		/**
		 * totalFotos becomes the count of leading non-empty paths (pathfoto0, pathfoto1, ...)
		 * before the first empty one. Photo numbers are therefore 0..totalFotos-1 with no gaps.
		 */
		void leerFotos() {

			totalFotos = 0;

			for (int n = 0; n < 50; n++) {
				if (leerPathFoto(n).length() == 0) {
					totalFotos = n;
					break;
				}
			}

			// Borrar Sprites
			for (int n = 0; n < MAX_FOTOS; n++) {
				removeSprite(Grafico_foto + n);
				Sprites[Grafico_foto + n] = null;
			}

		}

		/**
		 * Returns the stored path for photo nfoto whole, whatever the length of its extension, or
		 * "" when the path has no dot.
		 */
		public String leerPathFoto(int nfoto) {

			String cadNfoto = mPreferencias.getString("pathfoto"
					+ nfoto, "");

			int lastIndex = cadNfoto.lastIndexOf('.');

			if (lastIndex == -1) {
				return "";
			} else {
				// Se conserva el path entero, con su extension
				return cadNfoto;
			}

		}

		//**********************************************************/
		//** Aqui se leen las preferencias necesarias para el juego
		//**********************************************************/
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {

			//Num fotos
			nfotos = sharedPreferences.getString("livewallpaper_nfotos", "3");
			// Values other than "1" to "4" leave MAX_FOTOS unchanged.
			if (nfotos
					.compareToIgnoreCase("1") == 0) {
				MAX_FOTOS = 6;
			} else if (nfotos
					.compareToIgnoreCase("2") == 0) {
				MAX_FOTOS = 8;
			} else if (nfotos
					.compareToIgnoreCase("3") == 0) {
				MAX_FOTOS = 10;
			} else if (nfotos
					.compareToIgnoreCase("4") == 0) {
				MAX_FOTOS = 12;
			} 
			
			//Background
			tipoBackground2 = sharedPreferences.getString("livewallpaper_background2",
					"99");
			
			if (tipoBackground2
					.compareToIgnoreCase("99") == 0) {

				// "99" picks a random background from 1 to 9: 8.95 * random() + 1 lies in [1,
				// 9.95), which truncates to 1..9. "98" below picks 11..19 the same way.
				tipoBackground2 = "" + (int) ((9 - 0.05) * Math.random() + 1);
			}else if (tipoBackground2
					.compareToIgnoreCase("98") == 0) {

				tipoBackground2 = "" + (int) ((19 - 10.05) * Math.random() + 11);
			}

			//Cargo grafico background 2
			if (tipoBackground2
					.compareToIgnoreCase("1") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background1);
			} else if (tipoBackground2
					.compareToIgnoreCase("2") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background2);
			} else if (tipoBackground2
					.compareToIgnoreCase("3") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background3);
			} else if (tipoBackground2
					.compareToIgnoreCase("4") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background4);
			} else if (tipoBackground2
					.compareToIgnoreCase("5") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background5);
			}  else if (tipoBackground2
					.compareToIgnoreCase("6") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background6);
			}  else if (tipoBackground2
					.compareToIgnoreCase("7") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background7);
			}  else if (tipoBackground2
					.compareToIgnoreCase("8") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background8);
			}  else if (tipoBackground2
					.compareToIgnoreCase("9") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background9);
			}
			
			
			//cargo background2b
			if (tipoBackground2
					.compareToIgnoreCase("11") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background11);
			} else if (tipoBackground2
					.compareToIgnoreCase("12") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background12);
			} else if (tipoBackground2
					.compareToIgnoreCase("13") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background13);
			} else if (tipoBackground2
					.compareToIgnoreCase("14") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background14);
			} else if (tipoBackground2
					.compareToIgnoreCase("15") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background15);
			}  else if (tipoBackground2
					.compareToIgnoreCase("16") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background16);
			}  else if (tipoBackground2
					.compareToIgnoreCase("17") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background17);
			}  else if (tipoBackground2
					.compareToIgnoreCase("18") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background18);
			}  else if (tipoBackground2
					.compareToIgnoreCase("19") == 0) {
				loadSprite(Grafico_fondo, R.drawable.background19);
			} 
			
		

			// cambiaTodo is false only on the first re-read after the wallpaper was hidden. That
			// re-read refreshes the background and photo count but keeps the particle, music and
			// photo state. It is then set back to true.
			if (cambiaTodo) {
				
				//Cargo opciones de fairies
				fairies1 = sharedPreferences.getBoolean("livewallpaper_fairies1", true);
				fairies2 = sharedPreferences.getBoolean("livewallpaper_fairies2", false);
				
				shapeType = sharedPreferences.getString("livewallpaper_shape", "1");
				
				if (shapeType
						.compareToIgnoreCase("1") == 0) {
					mySkyrockets.graficoParticula = 0;
				} else if (shapeType
						.compareToIgnoreCase("2") == 0) {
					mySkyrockets.graficoParticula = 1;
				} else if (shapeType
						.compareToIgnoreCase("3") == 0) {
					mySkyrockets.graficoParticula = 2;
				}
				else if (shapeType
						.compareToIgnoreCase("4") == 0) {
					mySkyrockets.graficoParticula = 3;
				}
				else if (shapeType
						.compareToIgnoreCase("5") == 0) {
					mySkyrockets.graficoParticula = 4;
				}
				else if (shapeType
						.compareToIgnoreCase("6") == 0) {
					mySkyrockets.graficoParticula = 5;
				}
				
				//Cargo Music
				tipoMusic = sharedPreferences.getString("music2", "1");

				if (musicplaying)
					stopMusic();

				//Leo las fotos
				leerFotos();

				// Forces a run of consecutive photo loads so the screen fills quickly. Example: 10
				// slots give 10 / 3 + 2 = 5 loads.
				forzarCargaFoto = (MAX_FOTOS / 3) + 2;

			}

			cambiaTodo = true;

		}

		//***************************************************************/
		//Funciones de Android
		//***************************************************************/
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			//Siempre super
			super.onCreate(surfaceHolder);

			setTouchEventsEnabled(true);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDrawPattern);
			mPreferencias.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Music stops on any visibility change. Becoming visible restarts the frame loop and seeds
		 * particles; hiding cancels the pending frame.
		 */
		@Override
		public void onVisibilityChanged(final boolean visible) {
			mVisible = visible;

			// Detengo musica
			if (musicplaying)
				stopMusic();

			// Pongo el fondo
			if (visible) {

				//Aqui se pinta el frame
				drawFrame();

				if (fairies1) {
					// Creo particulas
					int maxParticles = 14;

					if (mySkyrockets.graficoParticula == 0)
						maxParticles = 20;

					for (int nP = 0; nP < maxParticles; nP++)
						mySkyrockets.creaParticulaPantalla();
				}

			} else {
				mHandler.removeCallbacks(mDrawPattern);
			}

			//Asigno cosas para la proxima vez
			if (!visible) {
				cambiaTodo = false;
				ordenCambiar = true;
			}

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {

			super.onSurfaceChanged(holder, format, width, height);

			//Aqui se inician las variables principales en funcion de las dimensiones
			//del liveWallpaper
			initFrameParams();

			//Aqui se pinta el frame
			drawFrame();

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mDrawPattern);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			//Aqui se pinta el frame
			drawFrame();
		}

		//**********************************************************************************/
		//*** Aqui se leen las acciones del liveWallpaper
		//**********************************************************************************/
		@Override
		public void onTouchEvent(MotionEvent event) {

			// x & y are floats containing the x and y coordinates of the touch event
			float x = event.getX();
			float y = event.getY();

			// Tap area for music is the central 60% of the screen on both axes.
			float marginX = AnchoDevice * (0.20f);
			float marginAX = AnchoDevice * (0.80f);

			float marginY = AltoDevice * (0.20f);
			float marginAY = AltoDevice * (0.80f);

			//Action type for the touch event with a constant indicating what type of event happened
			//MotionEvent.ACTION_DOWN pressed down, MotionEvent.ACTION_UP released, MotionEvent.ACTION_MOVE dragged.

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				//Modifico Test
				if (x > AnchoDevice * 3 / 4)
					xTest++;

				if (x < AnchoDevice * 1 / 4)
					xTest--;

				if (y > AltoDevice * 3 / 4)
					yTest++;

				if (y < AltoDevice * 1 / 4)
					yTest--;

				// Drag distance since the finger went down. A release counts as a tap only below
				// 25 px.
				activarMusica = 0;

				//Aqui creo particulas
				lastX = x;
				lastY = y;

				if (mVisible && fairies2) {
					int maxParticles = 5;

					if (mySkyrockets.graficoParticula == 0)
						maxParticles = 8;

					for (int nP = 0; nP < maxParticles; nP++)
						mySkyrockets.creaParticula((int) x, (int) y);
				}

				//Preferencias tactiles
				if (isPreview() && totalFotos == 0) {
					if (y > AltoDevice * 1 / 4 && y < AltoDevice * 3 / 4 ) {
						try {
							Intent intent = new Intent(
									LiveWallpaper.this.getApplicationContext(),
									LiveWallpaperSettings.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							LiveWallpaper.this.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				}

				//Control de movimientos y doble toques
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				if (mVisible && fairies2) {

					int maxParticles = 1;

					if (mySkyrockets.graficoParticula == 0)
						maxParticles = 2;

					for (int nP = 0; nP < maxParticles; nP++)
						mySkyrockets.creaParticula((int) x, (int) y);
				}

				activarMusica += (int) (Math.abs(x - lastX) + Math.abs(y
						- lastY));

				lastX = x;
				lastY = y;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				//Aqui se lanza un click si se pulsa
				// Movimiento valido
				if (activarMusica < 25 && x > marginX && x < marginAX && y > marginY && y < marginAY) {

					musicaWallpaper();

				}

			}
			super.onTouchEvent(event);
		}

		/**
		 * Toggles music. Type "1", or any unmatched value, plays nothing. Type "4" alternates
		 * between slots, starting with slot 2.
		 */
		void musicaWallpaper() {
			if (musicplaying) {
				stopMusic();
			} else {

				// Sin fotos no hay musica
				if (totalFotos == 0)
					return;

				if (tipoMusic
						.equals("2")) {
					playMusic(1, false, 155);
				} else if (tipoMusic
						.equals("3")) {
					playMusic(2, false, 155);
				} else if (tipoMusic
						.equals("4")) {

					contadorMusica++;
					if (contadorMusica % 2 == 0) {
						playMusic(1, false, 155);
					} else
						playMusic(2, false, 155);

				}

			}

		}

		/**
		 * Recomputes screen size, paints one frame and schedules the next. removeCallbacks before
		 * postDelayed keeps at most one pending frame, even when drawFrame is also called from
		 * surface, offset and visibility callbacks. The loop stops once mVisible is false.
		 */
		void drawFrame() {

			initFrameParams();

			// Inicio de Pintado en este snippet

			final SurfaceHolder holder = getSurfaceHolder();

			// From API 26 the hardware-accelerated canvas is used, with a 25 ms frame delay; older
			// versions use the software canvas and 20 ms.
			if (Build.VERSION.SDK_INT >= 26) {

				engineCanvas = null;
				try {
					engineCanvas = holder.lockHardwareCanvas();
					if (engineCanvas != null) {
						pintarWallpaper(engineCanvas);
					}
				} finally {
					try {
						if (engineCanvas != null) {
							holder.unlockCanvasAndPost(engineCanvas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.removeCallbacks(mDrawPattern);
				if (mVisible) {
					mHandler.postDelayed(mDrawPattern, 25 );
				}

			} else {

				engineCanvas = null;
				try {

					engineCanvas = holder.lockCanvas();
					if (engineCanvas != null) {
						pintarWallpaper(engineCanvas);
					}
				} finally {
					try {
						if (engineCanvas != null) {
							holder.unlockCanvasAndPost(engineCanvas);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.removeCallbacks(mDrawPattern);
				if (mVisible) {
					mHandler.postDelayed(mDrawPattern, 20);
				}

			}

		}

		void pintarWallpaper(Canvas canvas) {

			// Preferences are re-read here, inside the frame, so a newly chosen background is
			// loaded before this frame draws it.
			if (ordenCambiar) {
				ordenCambiar = false;
				onSharedPreferenceChanged(mPreferencias, null);
			}

			lastTiempo = nowTiempo;
			nowTiempo = System.currentTimeMillis();
			contadorCiclos++;

			canvas.save();

			pintarFondo1(canvas);

			canvas.restore();

			return;

		}

		
		/**
		 * Replaces the sprite in photo slot index with photo nFoto, downscaled so its pixel count
		 * stays near maxDevice and turned upright from its EXIF orientation. Any exception is
		 * swallowed, so callers must check the slot afterwards.
		 */
		void cargaFoto(int index, int nFoto, int maxDevice){
			
			int nSprite = index + Grafico_foto;
			
			try {

            	removeSprite(nSprite);
            	
				// Opciones
				String imagePath = leerPathFoto(nFoto);

				if (imagePath.length() == 0)
					return;

				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 1;
				opts.inTargetDensity = EngineInDensity;
				// First pass reads only the image size, without allocating pixels, so the sample
				// size can be chosen before the real decode.
				opts.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(imagePath, opts);

				long nPixel = opts.outHeight * opts.outWidth;

				// inSampleSize divides each side, so the pixel count drops by its square; the
				// thresholds 1, 4, 16 and 64 times the budget match sample sizes 2, 4, 8 and 16.
				// Example: a 4000x3000 photo has 12,000,000 pixels, more than 40,000 * 64, so it
				// is decoded at 1/16 per side as 250x188.
				if (nPixel >  maxDevice * 1)
					opts.inSampleSize = 2;

				if (nPixel >  maxDevice * 4)
					opts.inSampleSize = 4;

				if (nPixel >  maxDevice * 16)
					opts.inSampleSize = 8;

				if (nPixel >  maxDevice * 64)
					opts.inSampleSize = 16;

				opts.inJustDecodeBounds = false;

				Sprites[nSprite] = BitmapFactory.decodeFile(
						imagePath, opts);
				
				//Girar
				Bitmap bmp;
				bmp = Sprites[nSprite];
				int rotation = new ExifInterface(imagePath)
						.getAttributeInt(ExifInterface.TAG_ORIENTATION,
								ExifInterface.ORIENTATION_NORMAL);

				Log.w("ExifInteface .........", "rotation =" + rotation);

				Log.e("orientation", "" + rotation);
				Matrix matrix = new Matrix();
				// EXIF orientation 3, 6 and 8 become rotations of 180, 90 and 270 degrees; any
				// other value keeps the decoded bitmap as it is.
				if (rotation == 3) {
					matrix.postRotate(180);
					Log.w("in orientation", "" + rotation);
					bmp = Bitmap.createBitmap(Sprites[nSprite], 0, 0,
							Sprites[nSprite].getWidth(),
							Sprites[nSprite].getHeight(), matrix, true);
				} else if (rotation == 6) {
					matrix.postRotate(90);
					Log.e("in orientation", "" + rotation);
					bmp = Bitmap.createBitmap(Sprites[nSprite], 0, 0,
							Sprites[nSprite].getWidth(),
							Sprites[nSprite].getHeight(), matrix, true);
				} else if (rotation == 8) {
					matrix.postRotate(270);
					Log.e("in orientation", "" + rotation);
					bmp = Bitmap.createBitmap(Sprites[nSprite], 0, 0,
							Sprites[nSprite].getWidth(),
							Sprites[nSprite].getHeight(), matrix, true);
				}

				Sprites[nSprite] = bmp;
				
			} catch (Exception ex) {
			}

			
		}
		
		//Funcion de comprobacion de espacio entre sprites
		boolean comprobarEspacio(int index, int x, int y,  int ancho, int alto){
			
			boolean b = true;
			
			for (int n = 0; n < MAX_FOTOS; n++) {

				if ((Sprites[n + Grafico_foto] != null) && (n != index)) {

					if ((x + ancho + 15) < fotoX[n])
						continue;

					if ((y + alto + 15) < fotoY[n])
						continue;

					if ((x - 15) > (fotoX[n] + fotoAX[n]))
						continue;

					if ((y - 15) > (fotoY[n] + fotoAY[n]))
						continue;
					
					// Hemos encontrado una colision
					b = false;

				}

			}
			
			return b;
			
		}
		
		
		//Comprueba que la foto no se este mostrando ya en otra posicion
		boolean comprobarNfoto(int index, int nfoto){
			
			boolean b = true;
			
			for (int n = 0; n < MAX_FOTOS; n++) {

				if ((Sprites[n + Grafico_foto] != null) && (n != index)) {

					if (nfoto == fotoN[n]){
						b = false;
						break;
					}
						

				}

			}
			
			return b;
			
		}
		
		
		//Pintado de foto de fondo
		void pintarFondo1(Canvas canvas) {

			// Position within the current cycle, from 0 to SPEED - 1.
			int cTiempo = (int) (contadorCiclos % SPEED);
		
			// Aqui cargo alguna foto
			if (!hidePhotos && ((cTiempo == 0) || (forzarCargaFoto > 0))) {

				if (forzarCargaFoto > 0)
					forzarCargaFoto--;

				// Gestiono la actual
				fotoActual++;

				if (fotoActual >= MAX_FOTOS)
					fotoActual = 0;

				//Escolgo foto aleatoria sin repetir valores
				int intentos = 0;
				int nFoto;
				
				// Up to 50 random draws to find a photo not already on screen. With fewer photos
				// than slots, a repeat is accepted after that.
				do {

					intentos++;
					
					nFoto = (int) (Math.random() * totalFotos);

					if (nFoto >= totalFotos)
						nFoto = totalFotos - 1;

				} while (!comprobarNfoto(fotoActual, nFoto) && intentos < 50);
				
				// Pixel budget for the new photo is one sixth of the screen area, clamped between
				// 200x200 and 600x600. Example: 1080x2133 gives 383,940, which stays as it is.
				int maxDevice = AnchoDevice * AltoDevice / 6;
				
				if (maxDevice < (200*200))
					maxDevice = 200*200;
				
				if (maxDevice > (600*600))
					maxDevice = 600*600;
				
				//Varia aleatoriamente el tamaño
				if (Math.random() < 0.72){

					if (Math.random() < 0.4){
						maxDevice = maxDevice / 2;
					}else{
						maxDevice = maxDevice / 4;
					}

				}
				
				//Cargar nueva foto
				cargaFoto(fotoActual, nFoto, maxDevice);

				//Establezco la posicion en el espacio
				
				int nSprite = fotoActual + Grafico_foto;
				
				if (Sprites[nSprite] != null){
					
					//Guardo el numero de foto
					fotoN[fotoActual] = nFoto;
					
					//Preguntar si se puede ubicar directamente
					fotoAX[fotoActual] = Sprites[nSprite].getWidth();
					fotoAY[fotoActual] = Sprites[nSprite].getHeight();

					//Intento colocarla en el espacio libre actual
					int margenSuperior = (AltoDevice/22)+2 ;
					int marginAX = AnchoDevice - fotoAX[fotoActual] - 10 - 5;
					int marginAY = AltoDevice - fotoAY[fotoActual] - 10 - 10 - margenSuperior;

					boolean b;
					intentos = 0;
					
					// Up to 200 random positions are tried. If none is free, the slot is emptied
					// and stays so until its next turn.
					do {
						intentos++;
						fotoX[fotoActual] = (int) (Math.random() * marginAX) + 5;
						fotoY[fotoActual] = (int) (Math.random() * marginAY) + 5 + margenSuperior;

						b = comprobarEspacio(fotoActual, fotoX[fotoActual], fotoY[fotoActual],  fotoAX[fotoActual], fotoAY[fotoActual]);

					} while (!b && intentos < 200);

					// No se ha encontrado espacio
					if (!b) {

						removeSprite(fotoActual + Grafico_foto);
						Sprites[fotoActual + Grafico_foto] = null;

					}

				}

			}

			// ***** Dibujo el Fondo ********/

			int anchoFrames = Sprites[Grafico_fondo].getWidth();
			int altoFrames = Sprites[Grafico_fondo].getHeight();

			int altoAltura = 300;
			
			// The background tile is repeated over the whole screen plus one tile, and 300 px
			// extra in height.
			for (int f = 0; f < (AltoDevice + altoFrames + 2+altoAltura); f = f
					+ altoFrames)
				for (int c = 0; c < (AnchoDevice + anchoFrames + 2); c = c
						+ anchoFrames) {

					// Aqui pinto el filtro para cada Sprite

					drawSprite(Grafico_fondo, c, f);

				}

			// Pongo todas las fotos en su sitio con un elegante Alfa
			// Fade-in runs at twice the cycle rate and is clamped, so a new photo is fully opaque
			// about halfway through the cycle. Example with SPEED 100: cTiempo 25 gives 130, and
			// cTiempo 49 gives 254.
			int alphaFoto = cTiempo * 520 / SPEED;

			if (alphaFoto < 0)
				alphaFoto = 0;

			if (alphaFoto > 255)
				alphaFoto = 255;

			// Shadow alpha ramps from 0 to 70 over the first half of the cycle, following the
			// photo fade.
			int reduccionNegro = cTiempo * (70 + 70) / SPEED;

			if (reduccionNegro < 0)
				reduccionNegro = 0;

			if (reduccionNegro > (70))
				reduccionNegro = (70);

			// Slot that will be replaced next. It fades out (255 - alphaFoto) while the newest
			// slot fades in.
			int nFotoDP = (fotoActual + 1) % MAX_FOTOS;

			if (!hidePhotos) {

				// Hago un Cast Shadow
				for (int n = 0; n < MAX_FOTOS; n++) {

					if (Sprites[n + Grafico_foto] != null) {

						try {

							// Gestiono la foto
							int alphaSombra = 70;

							if (n == fotoActual)
								alphaSombra = reduccionNegro;

							if (n == nFotoDP)
								alphaSombra = 70 - reduccionNegro;

							int posX = fotoX[n];
							int posY = fotoY[n];
							int sizeX = fotoAX[n];
							int sizeY = fotoAY[n];

							setColor(alphaSombra, 0, 0, 0);

							// Shadow is the photo rectangle shifted 10 px right and down in
							// translucent black.
							canvas.drawRect(posX + 10, posY + 10,
									posX + sizeX + 10, posY + sizeY + 10, MiColor);

						} catch (Exception ex) {
							// Control de catch
						}
					}

				}

				for (int n = 0; n < MAX_FOTOS; n++) {

					if (Sprites[n + Grafico_foto] != null) {

						try {

							// Gestiono la foto
							int alphaNoFoto = 255;

							if (n == fotoActual)
								alphaNoFoto = alphaFoto;

							if (n == nFotoDP)
								alphaNoFoto = 255 - alphaFoto;

							int posX = fotoX[n];
							int posY = fotoY[n];

							// Aplico el alpha
							setAlpha(alphaNoFoto);

							drawSprite(Grafico_foto + n, posX, posY);

							// Reestablezco
							setAlpha(255);

						} catch (Exception ex) {

							// Control de catch
						}

					}

				}

			}

			//Pintado de particulas
			mySkyrockets.mueveParticulas(contadorCiclos);
			mySkyrockets.pintaParticulas(canvas, contadorCiclos);

			// Without photos, a translucent band covers the middle 60% of the height, with a hint
			// text sized at width/16 and the camera icon below it.
			if (totalFotos == 0) {
				setColor(100, 0, 0, 0);
				canvas.drawRect(0, AltoDevice * 1 / 5, AnchoDevice, AltoDevice * 4 / 5, MiColor);

				int tamanoLetra = AnchoDevice / 16;
				int espacioLinea = 6 * tamanoLetra / 5;

				MiColor.setTextSize(tamanoLetra);
				MiColor.setARGB(255, 255, 255, 255);
				MiColor.setTextAlign(Paint.Align.LEFT);
				canvas.drawText("Please", AnchoDevice / 7, AltoDevice / 2 - espacioLinea * 1, MiColor);
				canvas.drawText("go to Wallpaper Settings", AnchoDevice / 7, AltoDevice / 2 - espacioLinea * 0, MiColor);
				canvas.drawText("and choose photos.", AnchoDevice / 7, AltoDevice / 2 + espacioLinea * 1, MiColor);

				drawSprite(1, AnchoDevice/2 - 65, AltoDevice/2 + espacioLinea*2);
			}

			MiColor.setTextSize(40);
			MiColor.setARGB(255, 255, 255, 255);

		}

		void initFrameParams() {

			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) LiveWallpaper.this.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			AnchoDevice = metrics.widthPixels;
			AltoDevice = metrics.heightPixels;

			// Height is scaled by 100/90. Example: 1920 becomes 2133.
			AltoDevice = AltoDevice * 100 / 90;

			if (AnchoDevice >= AltoDevice) {

				MinDevice = AltoDevice;
				MaxDevice = AnchoDevice;

			} else {

				MinDevice = AnchoDevice;
				MaxDevice = AltoDevice;

			}

			// Locate stars

			mySkyrockets.setCoordenadas(AnchoDevice, AltoDevice, MinDevice,
					MaxDevice);

		}

		//**********************************************/
		//* SPRITES
		//**********************************************/

		/**
		 * Creates a new sprite
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1).
		 * @param nWidth
		 *            Width in pixels
		 * @param nHeight
		 *            Height in pixels
		 * @return TRUE if created correctly
		 */

		public boolean createSprite(int nSprite, int nWidth, int nHeight) {
			try {
				// Clear if needed

				removeSprite(nSprite);

				// Create new one

				Sprites[nSprite] = Bitmap.createBitmap(nWidth, nHeight,
						Bitmap.Config.ARGB_8888);
				return true;
			} catch (Exception ex) {
			}
			return false;
		}

		/**
		 * Creates several sprites in same conditions
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1).
		 * @param nNumber
		 *            Number of sprites to create
		 * @param nWidth
		 *            Width in pixels
		 * @param nHeight
		 *            Height in pixels
		 * @return TRUE if created correctly
		 */

		public boolean createSprites(int nSprite, int nNumber, int nWidth,
				int nHeight) {
			for (int iS = 0; iS < nNumber; iS++)
				if (!createSprite(nSprite + iS, nWidth, nHeight))
					return false;
			return true;
		}

		/**
		 * Removes a sprite
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @return TRUE if removed correctly
		 */

		public boolean removeSprite(int nSprite) {
			// Recycles the bitmap but keeps the reference. An empty slot throws inside the try and
			// returns false.
			try {
				if (!Sprites[nSprite].isRecycled())
					Sprites[nSprite].recycle();
				return true;
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * Gets the sprite width in pixels
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @return Sprite width
		 */

		public int getSpriteWidth(int nSprite) {
			return Sprites[nSprite].getWidth();
		}

		/**
		 * Gets the sprite height in pixels
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @return Sprite height
		 */

		public int getSpriteHeight(int nSprite) {
			return Sprites[nSprite].getHeight();
		}

		// Load an sprite

		/**
		 * Loads a sprite into an sprite
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @param nImage
		 *            Resource ID to load
		 * @return TRUE if loaded correctly
		 */
		public boolean loadSprite(int nSprite, int nImage) {
			try {

				removeSprite(nSprite);

				// Opciones
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inTargetDensity = EngineInDensity;

				Sprites[nSprite] = BitmapFactory.decodeResource(getResources(),
						nImage, opts);
				return true;
			} catch (Exception ex) {
			}
			return false;
		}

		public boolean loadScaledSprite(int nSprite, int nImage,
				int nDensityDivisor) {
			try {

				// Clear if needed

				removeSprite(nSprite);

				// Opciones
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = nDensityDivisor;
				opts.inTargetDensity = EngineInDensity;

				Sprites[nSprite] = BitmapFactory.decodeResource(getResources(),
						nImage, opts);
				return true;
			} catch (Exception ex) {
			}
			return false;
		}

		/**
		 * Draws a sprite frame at the current canvas
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @param PosX
		 *            X position to locate
		 * @param PosY
		 *            Y position to locate
		 */

		public void drawSprite(int nSprite, int PosX, int PosY) {

			// engineCanvas is set only while drawFrame holds the locked surface canvas.
			engineCanvas.drawBitmap(Sprites[nSprite], PosX, PosY, FiltroSprite);

		}

		/**
		 * Draws a sprite frame at the current canvas
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @param PosX
		 *            X position to locate
		 * @param PosY
		 *            Y position to locate
		 * @param nAlign
		 *            Alignment of location
		 */

		public void drawSprite(int nSprite, int PosX, int PosY, int nAlign) {
			switch (nAlign) {
			case POS_UP_RIGHT:
				PosX -= Sprites[nSprite].getWidth();
				break;
			case POS_DOWN_LEFT:
				PosY -= (Sprites[nSprite].getHeight());
				break;
			case POS_DOWN_RIGHT:
				PosX -= (Sprites[nSprite].getWidth());
				PosY -= (Sprites[nSprite].getHeight());
				break;
			case POS_CENTER:
				PosX -= (Sprites[nSprite].getWidth() / 2);
				PosY -= (Sprites[nSprite].getHeight() / 2);
				break;
			case POS_UP_CENTER:
				PosX -= (Sprites[nSprite].getWidth() / 2);
				break;
			case POS_DOWN_CENTER:
				PosX -= (Sprites[nSprite].getWidth() / 2);
				PosY -= (Sprites[nSprite].getHeight());
				break;
			default:
				break;
			}

			drawSprite(nSprite, PosX, PosY);
		}

		/**
		 * Draws a sprite frame at the current canvas transformated with
		 * ration/pixel percent
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @param PosX
		 *            X position to locate
		 * @param PosY
		 *            Y position to locate
		 * @param RotX
		 *            Rotation in X axis in degrees
		 * @param RotY
		 *            Rotation in Y axis in degrees
		 * @param RotZ
		 *            Rotation in Z axis in degrees
		 * @param xScale
		 *            Horizontal scale (1.0=normal)
		 * @param yScale
		 *            Vertical scale (1.0=normal)
		 * @param xPivot
		 *            Horizontal scaling pivoting percent (0.5=center)
		 * @param yPivot
		 *            Vertical scaling pivoting percent (0.5=center)
		 */

		public void draw3DSpriteTr(int nSprite, int PosX, int PosY, float RotX,
				float RotY, float RotZ, float xScale, float yScale,
				float xPivot, float yPivot) {

			int xSize = Sprites[nSprite].getWidth();
			int ySize = Sprites[nSprite].getHeight();

			mCamera.save();

			mCamera.rotateX(RotX);
			mCamera.rotateY(RotY);
			mCamera.rotateZ(RotZ);

			mCamera.getMatrix(mMatrix);
			mCamera.restore();

			// Moves the pivot point to the origin, then scales, then places the pivot at PosX,
			// PosY.
			mMatrix.preTranslate(-(int) (xSize * xPivot), -(int) (ySize * yPivot));
			mMatrix.postScale(xScale, yScale);
			mMatrix.postTranslate(PosX, PosY);

			engineCanvas.drawBitmap(Sprites[nSprite], mMatrix, FiltroSprite);

		}

		/**
		 * Draws a sprite frame at the current canvas transformated with
		 * ration/pixel percent
		 * 
		 * @param nSprite
		 *            Sprite number (0..MaxSprites-1)
		 * @param PosX
		 *            X position to locate
		 * @param PosY
		 *            Y position to locate
		 * @param xScale
		 *            Horizontal scale (1.0=normal)
		 * @param yScale
		 *            Vertical scale (1.0=normal)
		 * @param xPivot
		 *            Horizontal scaling pivoting percent (0.5=center)
		 * @param yPivot
		 *            Vertical scaling pivoting percent (0.5=center)
		 */

		public void draw3DSpriteFast(int nSprite, int PosX, int PosY,
				float xScale, float yScale, float xPivot, float yPivot) {

			int xSize = Sprites[nSprite].getWidth();
			int ySize = Sprites[nSprite].getHeight();

			// Uses the camera's current matrix without new rotations.
			mCamera.getMatrix(mMatrix);

			mMatrix.preTranslate(-(int) (xSize * xPivot), -(int) (ySize * yPivot));
			mMatrix.postScale(xScale, yScale);
			mMatrix.postTranslate(PosX, PosY);

			engineCanvas.drawBitmap(Sprites[nSprite], mMatrix, FiltroSprite);

		}

		/**
		 * Sets the current color properties of next DrawText() and Fill()
		 * functions
		 * 
		 * @param Alpha
		 *            Alpha level (0-255)
		 * @param Red
		 *            Red level (0-255)
		 * @param Green
		 *            Green level (0-255)
		 * @param Blue
		 *            Blue level (0-255)
		 */

		public void setColor(int Alpha, int Red, int Green, int Blue) {
			MiColor.setARGB(Alpha, Red, Green, Blue);
		}

		/**
		 * Sets the current color properties of next DrawText() and Fill()
		 * functions
		 * 
		 * @param Color
		 *            Color number to set
		 */

		public void setColor(int Color) {
			// Unpacks a 0xAARRGGBB integer into its four channels.
			MiColor.setARGB((0xFF & (Color >> 24)), (0xFF & (Color >> 16)),
					(0xFF & (Color >> 8)), (0xFF & Color));
		}

		/**
		 * Sets the mul y add filter to apply
		 * 
		 * @param Rmul
		 * @param Gmul
		 * @param Bmul
		 * @param Radd
		 * @param Gadd
		 * @param Badd
		 */
		public void setColorFilterMulAdd(int Rmul, int Gmul, int Bmul,
				int Radd, int Gadd, int Badd) {
			// Packs channels as 0xRRGGBB. Example: 255, 128, 0 gives 0xFF8000.
			int nMul = ((Rmul * 65536) + (Gmul * 256) + (Bmul));
			int nAdd = ((Radd * 65536) + (Gadd * 256) + (Badd));
			LightingColorFilter mFiltro = new LightingColorFilter(nMul, nAdd);
			FiltroSprite.setColorFilter(mFiltro);

		}

		/**
		 * Sets the mul y add filter to apply
		 * 
		 * @param Mul
		 * @param Add
		 */
		public void setColorFilterMulAdd(int Mul, int Add) {

			LightingColorFilter mFiltro = new LightingColorFilter(Mul, Add);
			FiltroSprite.setColorFilter(mFiltro);

		}

		/**
		 * Sets the mul filter to apply
		 * 
		 * @param Mul
		 *            Multiply color
		 */
		public void setColorFilterMul(int Mul) {

			LightingColorFilter mFiltro = new LightingColorFilter(Mul, 0);
			FiltroSprite.setColorFilter(mFiltro);

		}

		/**
		 * Sets the alpha level to draw
		 * 
		 * @param Alpha
		 *            0-255
		 */
		public void setAlpha(int Alpha) {
			FiltroSprite.setAlpha(Alpha);
		}

		/**
		 * Resets the filter
		 */
		public void resetColorFilterMulAdd() {

			FiltroSprite.setColorFilter(null);

		}

		/**
		 * Stores a music resource in a music slot
		 * 
		 * @param nSound
		 *            Music slot number
		 * @param nSoundResource
		 *            Resource ID
		 * @return TRUE if loaded OK
		 */

		public boolean loadMusic(int nSound, int nSoundResource) {
			try {

				// Stores only the resource id. The slot must be below 5, the size of Music.
				Music[nSound] = nSoundResource;

				return true;
			} catch (Exception ex) {
			}
			return false;

		}

		/**
		 * Starts to play a music in loop mode if needed
		 * 
		 * @param nSound
		 *            Music slot number
		 * @param nLoops
		 *            Loop repeat or 1 shot time
		 * @param volume
		 *            Volume level
		 */

		public void playMusic(int nSound, boolean nLoops, int volume) {

			// Any playing music is stopped and released, and a new player is created for each call.
			if (musicplaying) {
				mPlayer.stop();
				mPlayer.release();
			}

			mPlayer = MediaPlayer.create(LiveWallpaper.this.getBaseContext(),
					Music[nSound]);

			mPlayer.setVolume(volume, volume);
			mPlayer.setLooping(nLoops);
			mPlayer.start();

			musicplaying = true;

		}

		/**
		 * Stops the music
		 */

		public void stopMusic() {

			if (musicplaying) {
				mPlayer.stop();
				mPlayer.release();
			}

			musicplaying = false;

		}

	}

}
