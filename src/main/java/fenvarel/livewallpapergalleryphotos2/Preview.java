/*
 * Start screen with buttons that open the system preview for LiveWallpaper, the settings screen
 * and a privacy page, with a banner below. It also owns the static interstitial and request
 * builder that LiveWallpaperSettings shows or reloads. creaInterstitial builds both, onCreate
 * rebuilds them when ads are on, and onDestroy clears the interstitial. timeoutProgressDialog and
 * quitaProgressDialog dismiss pd after a delay.
 */
package fenvarel.livewallpapergalleryphotos2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.GoogleApiAvailability;

public class Preview  extends Activity  
{

	private ProgressDialog pd; 
		
	volatile boolean haTerminado = false;
	private AdView adView;
	AdRequest adRequest;
	/**
	 * contadorInterstitial is a static counter that LiveWallpaperSettings increments to pace
	 * interstitial reloads.
	 */
	boolean usaAdView;public static int contadorInterstitial;

	/**
	 * Static so LiveWallpaperSettings can show or reload it without a reference to this activity.
	 * null means none exists.
	 */
	public static InterstitialAd mInterstitialAd =  null;
	/**
	 * Later reloads reuse this builder. Only creaInterstitial sets it.
	 */
	public static AdRequest.Builder adRequestBuilder;
    private boolean servicioAdmobDisponible() 
    {
	    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(Preview.this) == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }
   /**
    * Replaces any existing interstitial and starts its first load. Callers check Play services
    * first.
    */
   public static void creaInterstitial(Context miContext)
    {
		
		mInterstitialAd = new InterstitialAd(miContext);
  	  	mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
	    		adRequestBuilder = new AdRequest.Builder();
		mInterstitialAd.loadAd(adRequestBuilder.build());		
    }	  
	
    public void	onCreate(Bundle savedInstanceState)  
    {
	  	   
	  super.onCreate(savedInstanceState);
	  	
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
			  
	  setContentView(R.layout.inicio);
	  ImageButton boton1 = findViewById(R.id.botonset);
	  Button boton2 = findViewById(R.id.botonsettings);
	  Button boton3 = findViewById(R.id.botonyour);
	  Button boton4 = findViewById(R.id.botonprivacy);
	  
	  
		boton4.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{

				  Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
				            .parse("https://privacy-policy.example/home"));
				        startActivity(marketIntent);
			}
		});
		
		// boton3 stays hidden, so its handler below has effect only if the view is shown later.
		boton3.setVisibility(View.GONE);	  
	  
	// Add a listener to the Button boton1 (set live wallpaper)
	    boton1.setOnClickListener(new View.OnClickListener() 
	    {
	      public void onClick(View v) 
	      {
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT > 15) 
			{
				/*
				 * Open the preview of this live wallpaper directly
				 */
				intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				// The package and canonical name of LiveWallpaper form the component the system
				// opens for preview.
				String packageName = LiveWallpaper.class.getPackage().getName();
				String className = LiveWallpaper.class.getCanonicalName();
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(packageName, className));
			} 
			else 
			{
				/*
				 * Older versions: open the live wallpaper chooser
				 */
				intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			}

			// The result is ignored, since onActivityResult only calls super.
			startActivityForResult(intent, 0);
	      }
	    });
	    // Add a listener to the Button boton2 (settings)
	    boton2.setOnClickListener(new View.OnClickListener() 
	    {
	      public void onClick(View v) {
	       
	        // A missing settings activity only logs the stack trace.
	        try 
	        {
		        Intent settingsActivity = new Intent(getApplicationContext(), LiveWallpaperSettings.class);    
        	    startActivity(settingsActivity); 
	        } 
	        catch (ActivityNotFoundException e) 
	        {
	          e.printStackTrace();
	        }

	      }
	    });	
	    
	    // Add a listener to the Button boton3 (more apps in the market)
	    boton3.setOnClickListener(new View.OnClickListener() 
	    {

	    	  public void onClick(View v) {
	    	  		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri
	    	            .parse("market://search?q=pub:Sample%26Studio"));
	    	        startActivity(marketIntent);
	    	}
	    });	
			
	    	usaAdView=false;
			// Cleared first so that, with ads off or no Play services, no interstitial from an
			// earlier instance remains.
			mInterstitialAd = null;
			if(servicioAdmobDisponible())
			if(LiveWallpaperSettings.tieneAnuncios)
			{
			      creaInterstitial(Preview.this);
			      
					usaAdView=true;
					adView = new AdView(this);
					adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
					AdSize adSize = AdSize.SMART_BANNER;
					adView.setAdSize(adSize);
					LinearLayout linearLayout = findViewById(R.id.para_banner_2);
					linearLayout.addView(adView);
					adRequest = new AdRequest.Builder().build();
			
			
					adView.setAdListener(new AdListener()
			       {
			               // Retries only once: the first failure reloads at once, and later
			               // failures are ignored.
			               boolean recargar=true;
			                public void onAdLoaded() 
			                {
			                       
			                }

			                public void onAdFailedToLoad(int errorCode) 
			                {
			               if(recargar)
			               {
			                           Log.w("falloPreview", "Fallo al cargar anuncio="+errorCode);
			                           recargar=false;
			                           adRequest = new AdRequest.Builder().build();
			                           adView.loadAd(adRequest);
			               }

			                }
			                @Override
			                public void onAdClosed() 
			                {

			                }
			                @Override
			                public void onAdOpened() 
			                {

			                }
			                @Override
			                public void onAdLeftApplication()
			                {

			                }

			         });		
			
					// This is the first banner load. A failure goes to the single retry above.
					adView.loadAd(adRequest);
			}
		
	  }
  
	
	private void quitaProgressDialog()
	{
		// Posts to the UI thread so it can be called from any thread. Any exception from dismiss
		// is swallowed.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					pd.dismiss();
				}
				catch(Exception e)
				{
					
				}
			}
		});
			
	}
	public void timeoutProgressDialog(long tiempo)
	{
		// The Handler binds to the calling thread's Looper, so the caller needs one, such as the
		// UI thread. After tiempo ms the dialog is dismissed.
		final Handler h = new Handler();
		Runnable r = new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		       quitaProgressDialog();
		    }
		};
		h.postDelayed(r, tiempo);
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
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
	
	
	  @Override
	  protected void onDestroy() 
	  {
		  if(usaAdView) 
			  adView.destroy();
		  super.onDestroy();
		  haTerminado = true;
		  // The interstitial holds this activity, so it goes with it; the settings screen then
		  // creates its own.
		  mInterstitialAd = null;
	  }
}
