/*
 * Preference screen for the live wallpaper. It loads the settings XML into the preference file
 * "livewallpapersettings", sets up the share, rate and photo-pick controls, and shows a banner
 * plus the interstitial held in Preview's static fields. A photo pick starts in selectImage, which
 * sets estadoSeleccionFoto to ESPERANDO and opens the gallery. onActivityResult then writes file
 * paths into keys "pathfoto0", "pathfoto1", … and leaves the state at EXITO or FALLO. leerPathFoto
 * reads those keys back, and an empty value ends the list. Choosing background value "3" also
 * starts a pick, through onSharedPreferenceChanged.
 */
package fenvarel.livewallpapergalleryphotos2;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

@SuppressWarnings("deprecation")
public class LiveWallpaperSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{

	@Override
	protected void onDestroy() 
	{
		// This matches the registration in onCreate, so the preference file stops calling into a
		// destroyed activity.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		if(usaAdView) adView.destroy();
		super.onDestroy();
		// The banner retry runnable checks this flag before it reloads, which stops the retry
		// chain once the screen is gone.
		haTerminado = true;

	}
	
	
	SharedPreferences mPreferencias = null;
    /**
     * These are the values of estadoSeleccionFoto. NADA holds before any pick, ESPERANDO while the
     * gallery is open, EXITO once a path was stored, and FALLO when the result gave nothing
     * usable.
     */
    public static final int ESTADO_SELECCION_FOTO_NADA		 			= 0;
    public static final int ESTADO_SELECCION_FOTO_ESPERANDO			 	= 1;
    public static final int ESTADO_SELECCION_FOTO_EXITO 	        	= 2;
    public static final int ESTADO_SELECCION_FOTO_FALLO 	        	= 3;
	/**
	 * startActivityForResult in selectImage and the check in onActivityResult share this request
	 * code.
	 */
	private static final int REQUEST_SELECT_PHOTO 		= 1;
	/**
	 * The field is static, so the pick state outlives this activity instance and is shared by all
	 * of them.
	 */
	public static int estadoSeleccionFoto 				= ESTADO_SELECCION_FOTO_NADA;

	
	/**
	 * When true, the share and rate rows are shown and get click handlers. The demo button gets a
	 * handler too, but stays hidden.
	 */
	public static boolean autoPublicidad =true;
	/**
	 * This gates the banner here, and both the banner and the interstitial in Preview.onCreate.
	 */
	public  static boolean tieneAnuncios=true;
	private AdView adView;
	AdRequest adRequest;
	boolean usaAdView;
	volatile boolean haTerminado = false;
	private AdRequest.Builder adRequestBuilder;
	private InterstitialAd mInterstitialAd =  null;
    private boolean servicioAdmobDisponible() 
    {
	    // Ads are set up only when Google Play services report SUCCESS.
	    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LiveWallpaperSettings.this) == ConnectionResult.SUCCESS;
    }		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		
		// Each opening of this screen bumps the shared counter. A loaded interstitial is shown at
		// once. If it is not loaded, a reload is asked only on even counts: counts 1 and 3 skip, 2
		// and 4 load. With no interstitial at all (Preview clears it in onDestroy), a new one is
		// created and starts loading.
		Preview.contadorInterstitial++;
		if(Preview.mInterstitialAd!=null)
		{
			if(Preview.mInterstitialAd.isLoaded())
				Preview.mInterstitialAd.show();
			else
				if(Preview.contadorInterstitial%2==0)
				if(servicioAdmobDisponible())
					Preview.mInterstitialAd.loadAd(Preview.adRequestBuilder.build());
		}
		else
		{
			if(servicioAdmobDisponible())
		  		Preview.creaInterstitial(LiveWallpaperSettings.this);			
		}
		
		// The name must be set before addPreferencesFromResource so the XML values go to this
		// file. mPreferencias then points at the same file that leerPathFoto and guardarPathFoto
		// use.
		getPreferenceManager().setSharedPreferencesName("livewallpapersettings");
		addPreferencesFromResource(R.xml.livewallpaper_settings);
		mPreferencias = getPreferenceManager().getSharedPreferences();
		setContentView(R.layout.botones);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		ImageButton imageButtonDemo = findViewById(R.id.botondemo2);
		// The demo button is always hidden. It gets a click handler only when autoPublicidad is
		// true.
		imageButtonDemo.setVisibility(View.GONE);
		if(autoPublicidad)
			imageButtonDemo.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					Intent marketIntent = new Intent(Intent.ACTION_VIEW,   Uri.parse("market://search?q=pub:Sample%26Studio"));
			        startActivity(marketIntent);
			        
				}
			});
		
		LinearLayout linearLayoutCompartir = findViewById(R.id.boton_compartir);
		// Both rows start hidden and are shown only when autoPublicidad is true.
		linearLayoutCompartir.setVisibility(View.GONE);
		LinearLayout linearLayoutPuntuar = findViewById(R.id.boton_puntuar);
		linearLayoutPuntuar.setVisibility(View.GONE);
		
		if(autoPublicidad)
		{
			linearLayoutCompartir.setVisibility(View.VISIBLE);
			linearLayoutPuntuar.setVisibility(View.VISIBLE);
			
			linearLayoutCompartir.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
				    // Any failure to start the chooser is swallowed, so the click simply does
				    // nothing.
				    try 
				    {
				        Intent i = new Intent(android.content.Intent.ACTION_SEND);
				        i.setType("text/plain");
				        i.putExtra(Intent.EXTRA_SUBJECT, "Romantic Photo Gallery Live Wallpaper");
				        i.putExtra(Intent.EXTRA_TEXT, "\n" + "Let me recommend you this app:" + "\n\n"
				                + "https://play.google.com/store/apps/details?id="
				                + LiveWallpaperSettings.class.getPackage().getName() + "\n\n");
				        startActivity(Intent.createChooser(i, "Choose one"));
				    } 
				    catch (Exception e) 
				    {
				    }					
					
					
				}
			});			
			linearLayoutPuntuar.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
				   
				    try 
				    {
				    		// The store link is built from the package name of LiveWallpaper. An
				    		// error opening it is swallowed.
				    		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					                + LiveWallpaper.class.getPackage().getName()));
						    startActivity(marketIntent);	
				    } 
				    catch (Exception e) 
				    {
				    }					
					
					
				}
			});
		}				
		// The key comes from the settings XML. Returning true marks the click as handled.
		LiveWallpaperSettings.this.findPreference("livewallpaper_boton_foto").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
		{

			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				selectImage();
				return true;
			}
		});			
		// usaAdView records whether adView exists, so onPause, onResume and onDestroy touch it
		// only then.
		usaAdView=false;
		if(servicioAdmobDisponible())
		if(tieneAnuncios)
		{
			usaAdView=true;
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
			AdSize adSize = AdSize.LARGE_BANNER;
			adView.setAdSize(adSize);
			LinearLayout linearLayout = findViewById(R.id.para_banner);
			linearLayout.addView(adView);
			adRequest = new AdRequest.Builder().build();
			
			//listener para saber si el banner no se ha podido cargar (no hay conexion, etc),
			// y seguir intentando, por si se restablece la conexion
			adView.setAdListener(new AdListener()
			{
				// This is the delay before the next retry, raised by 1000 ms after each failure: 1
				// s, then 2 s, then 3 s. Retries slow down while offline. The value belongs to
				// this listener and is never reset.
				int pausa=1000;
				@Override
				public void onAdFailedToLoad(final int errorCode) 
				{
							
					// The sleep runs on a new thread to keep the UI thread free. The reload is
					// then posted back to the UI thread, where AdView calls run.
					new Thread() 
				    {
				        public void run() 
				        {

				            try 
				            {

				                Log.w("falloSettings", "Fallo al cargar anuncio="+errorCode+ "   pausa="+pausa);
					            sleep(pausa);
					            pausa+=1000;
					            runOnUiThread(new Runnable() 
					            {
						        	@Override
						        	public void run() 
						        	{
										// A screen left meanwhile loads no more, which ends the retries.
										if(haTerminado) return;
										adRequest = new AdRequest.Builder().build();
										adView.loadAd(adRequest);
						        	}
					            	
					            });
				            } 
				            catch (Exception e) 
				            {
				                // An interrupted sleep lands here and skips that retry, which ends
				                // the chain.
				                String message = e.getMessage();
				                Log.e("tag", message);

				            }
				        }
				    }.start();
										
				}
				@Override
				public void onAdClosed() {}
				@Override
				public void onAdLeftApplication() {}
				@Override
				public void onAdLoaded() {}
				@Override
				public void onAdOpened() {}
				
			});

			// This is the first load. Failures enter the retry loop above.
			adView.loadAd(adRequest);
		}		
	}
  
	@Override
	public void onPause() 
	{
		// The banner is paused before super.onPause and resumed after super.onResume.
		if(usaAdView)
			adView.pause();
		super.onPause();

	}	
	@Override
	protected void onResume() 
	{ 
		super.onResume(); 
		if(usaAdView)
			adView.resume(); 
	}	
	
	// MAIN CONFIGURATION CHANGED
	@Override
	public void onSharedPreferenceChanged(SharedPreferences mPreferencias, String key) 
	{
		// =================================================================
		// IMAGE
		// =================================================================		
		if(key.compareTo("livewallpaper_background")==0)
		{
			// The default "2" applies when the key is unset. Only "3" opens the gallery, so
			// choosing any other background type does nothing here.
			String backType = mPreferencias.getString("livewallpaper_background", "2");
			boolean escogeFoto=backType.compareToIgnoreCase("3")==0; // imagen de nuestra galeria			
			if(escogeFoto) 
			{
				selectImage();
	    	}    	
	    }
		
	}
    
    public void selectImage() 
    {
    	// Set before launching, so a reader of the static state sees the pick as pending until
    	// onActivityResult sets EXITO or FALLO.
    	estadoSeleccionFoto = ESTADO_SELECCION_FOTO_ESPERANDO;
		final Intent intent;
		// From an external app
		intent=new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// This lets the picker return several images in ClipData, which the first branch of
		// onActivityResult handles.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
		startActivityForResult(intent,REQUEST_SELECT_PHOTO);

        int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

        // The storage permission is asked after the picker is launched, with request code 1, which
        // onRequestPermissionsResult matches. Its answer does not change the pick already started.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
    }
    

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1 is handled. A grant needs no action, and an empty or denied result shows a
        // toast.
        switch (requestCode) {
            case 1: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                            // permission was granted, por ahora no hago nada

                } else {
                    Toast.makeText(LiveWallpaperSettings.this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }

                return;
            }

        }
    }
	  
 
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUEST_SELECT_PHOTO)  
		{
			// Preset to FALLO so that a cancel, an early return or an empty result all leave
			// failure. Only a stored path raises it to EXITO.
			estadoSeleccionFoto = ESTADO_SELECCION_FOTO_FALLO;
			if (resultCode == Activity.RESULT_OK) 
			{
			    // ClipData is checked first because a multi-select result carries its images there
			    // rather than in getData.
			    if(data.getClipData() != null)  
			    {
			    		Log.e("", "SEVERAL IMAGES!");
			            ClipData clipData = data.getClipData();

			            // The list is capped at 49 images, the same count the single-image branch
			            // scans. For example, picking 60 images stores only the first 49.
			            int numMaxImages = 49;
			            // escojo un numero maximo de archivos
			            int numero = clipData.getItemCount();
			            if(numero>numMaxImages) numero = numMaxImages;
			            String[] proj = { MediaStore.Images.Media.DATA };
			            // guardadas counts only images that gave a path, so stored slots stay
			            // contiguous from 0 even when some items are skipped.
			            int guardadas = 0;
			            for(int i = 0; i<numero; i++)
			            {
			                Uri dataUri = clipData.getItemAt(i).getUri();

			                // DATA gives the file-system path stored in the slot, not the content
			                // Uri. An image without one (no cursor, no row or no DATA column) is
			                // left out.
			                Cursor cursor = getContentResolver().query( dataUri, proj, null, null, null);

			                if(cursor==null) continue;

			                int columnIndex = cursor.getColumnIndex(proj[0]);
			                String selectedString = columnIndex>=0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
			                cursor.close();
			                if(selectedString!=null) guardarPathFoto(guardadas++, selectedString);
			            }
			            // An empty string marks the end of the list. For example, 3 images fill
			            // pathfoto0..2 and set pathfoto3 to "". Slots after that keep their old
			            // values. With no image stored, the list stays as it was and FALLO stays.
			            if(guardadas>0)
			            {
			                guardarPathFoto(guardadas, "");
			                //log the results
			                Log.e("", "Selected Images: " + guardadas);  
			                estadoSeleccionFoto = ESTADO_SELECCION_FOTO_EXITO;
			            }
			            
			       

			    }  
			    else 
			    {
			        if(data.getData() != null)  
			        {
			            
			            Log.e("", "1 PHOTO SELECTED!");
		            	String pathImagen="";
		            	// This finds the first of slots 0 to 48 that leerPathFoto reports empty.
		            	// For example, with pathfoto0..2 filled and pathfoto3 empty, id becomes 3.
		            	// A stored value with no '.' also counts as free.
		            	int id=0;
			            // busco un slot disponible
		            	for(id=0;id<49;id++)
		            	{
		            		pathImagen = leerPathFoto(id);
		            		if(pathImagen.length()==0) break;
		            	}
		            	// sin slot libre se usa el primero
		            	if(id>=49) id=0;
		            	
			            Uri dataUri = data.getData();
			            String[] proj = { MediaStore.Images.Media.DATA };
		                Cursor cursor = getContentResolver().query( dataUri, proj, null, null, null);
		                // An image without a file path (no cursor, no row or no DATA column) leaves FALLO.
		                if(cursor==null) return;

		                int columnIndex = cursor.getColumnIndex(proj[0]);
		                String selectedString = columnIndex>=0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
		                cursor.close();
		                if(selectedString==null) return;
		                guardarPathFoto(id, selectedString);
	                    estadoSeleccionFoto = ESTADO_SELECCION_FOTO_EXITO;
		                return;
			        }  
			    }

			} 
		}		

	}   
	
    /**
     * Returns the stored path whole, whatever the length of its extension. A value with no '.'
     * returns "".
     */
    public String	leerPathFoto(int numero)
    {
    		// A missing key gives "", which has no '.', so unset and dot-less values both read as
    		// empty, the end-of-list marker.
    		String texto = mPreferencias.getString("pathfoto"+numero, "");
    		int p = texto.lastIndexOf('.');
    		if(p==-1) return "";
    		return texto;
    }
    
    public void guardarPathFoto(int numero,String texto)
    {
    	// commit writes before it returns, so a following leerPathFoto sees the value. The change
    	// fires onSharedPreferenceChanged with key "pathfotoN", which ignores it.
    	SharedPreferences.Editor mEditor = mPreferencias.edit();
    	mEditor.putString("pathfoto"+numero, texto);
    	mEditor.commit();
    }     	

}
