package fenvarel.livewallpapergalleryphotos2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Particles of the wallpaper. Each one drifts from where it was created, fades over its life and
 * frees its place when the life ends.
 */
public class Fairies {

	public static final int MAX_PARTICULAS = 200;
	/**
	 * Frames a particle lives.
	 */
	public static final int VIDA = 150;

	/**
	 * Image of the particles created from now on, 0..5.
	 */
	public int graficoParticula = 0;

	//Pantalla
	int AnchoDevice = 100;
	int AltoDevice = 100;
	int MinDevice = 100;

	//Particulas: posicion, velocidad, grafico y vida que les queda (0 = libre)
	final float[] particulaX = new float[MAX_PARTICULAS];
	final float[] particulaY = new float[MAX_PARTICULAS];
	final float[] particulaVX = new float[MAX_PARTICULAS];
	final float[] particulaVY = new float[MAX_PARTICULAS];
	final int[] particulaGrafico = new int[MAX_PARTICULAS];
	final int[] particulaVida = new int[MAX_PARTICULAS];

	//Gráficos
	private Bitmap Graficos[] = new Bitmap[6];
	private Bitmap Escalados[] = new Bitmap[6];
	private int tamano = 0;
	private Paint FiltroParticula = new Paint();

	public Fairies(Resources res) {

		int[] recursos = { R.drawable.particula1, R.drawable.particula2, R.drawable.particula3,
				R.drawable.particula4, R.drawable.particula5, R.drawable.particula6 };

		for (int n = 0; n < 6; n++)
			Graficos[n] = BitmapFactory.decodeResource(res, recursos[n]);

		FiltroParticula.setAntiAlias(true);

	}

	/**
	 * Screen size; the particle images are scaled to a twentieth of the shorter side.
	 */
	public void setCoordenadas(int ancho, int alto, int min, int max) {

		AnchoDevice = ancho;
		AltoDevice = alto;
		MinDevice = min;

		int nuevoTamano = Math.max(4, min / 20);

		if (nuevoTamano != tamano) {
			tamano = nuevoTamano;
			for (int n = 0; n < 6; n++)
				Escalados[n] = Bitmap.createScaledBitmap(Graficos[n], tamano, tamano, true);
		}

	}

	public void creaParticulaPantalla() {
		creaParticula((int) (Math.random() * AnchoDevice), (int) (Math.random() * AltoDevice));
	}

	/**
	 * Takes the first free place; with none free the particle is not created.
	 */
	public void creaParticula(int x, int y) {

		for (int n = 0; n < MAX_PARTICULAS; n++) {

			if (particulaVida[n] == 0) {

				particulaX[n] = x;
				particulaY[n] = y;
				// A hundredth of the shorter side per frame at most sideways, drifting mostly upwards
				particulaVX[n] = (float) (Math.random() - 0.5) * MinDevice / 50;
				particulaVY[n] = (float) (Math.random() - 0.8) * MinDevice / 50;
				particulaGrafico[n] = graficoParticula;
				particulaVida[n] = VIDA;
				return;

			}

		}

	}

	public void mueveParticulas(long ciclos) {

		for (int n = 0; n < MAX_PARTICULAS; n++) {

			if (particulaVida[n] > 0) {
				particulaX[n] += particulaVX[n];
				particulaY[n] += particulaVY[n];
				particulaVida[n]--;
			}

		}

	}

	/**
	 * Paints each live particle centred on its place, with an alpha that falls with its life.
	 */
	public void pintaParticulas(Canvas canvas, long ciclos) {

		for (int n = 0; n < MAX_PARTICULAS; n++) {

			if (particulaVida[n] > 0) {
				FiltroParticula.setAlpha(255 * particulaVida[n] / VIDA);
				canvas.drawBitmap(Escalados[particulaGrafico[n]], particulaX[n] - tamano / 2,
						particulaY[n] - tamano / 2, FiltroParticula);
			}

		}

	}

}
