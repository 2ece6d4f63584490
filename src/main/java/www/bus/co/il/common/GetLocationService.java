/*
 * Runs as a started service that, on creation, asks MyLocation for a location and publishes it
 * into Constants.MyCurrentLatitude and MyCurrentLongitude. The callback stores the fix in
 * currentLocation and posts an empty message. The write to Constants therefore happens in
 * gotLocationHandler, on the thread that constructed the service. A null fix writes a fixed
 * default pair instead.
 */
package www.bus.co.il.common;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class GetLocationService extends Service implements LocationListener {

	private Location currentLocation = null;
	
	@Override
	public IBinder onBind(Intent intent) {
	 // Returning null means clients cannot bind; the service works only when started.
	 return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		MyLocation myLocation = new MyLocation();
		myLocation.getLocation(this, locationResult);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Only stores the fix; Constants changes solely when gotLocationHandler runs.
		currentLocation = location;
	}
	@Override
	public void onProviderDisabled(String provider) { }
	@Override
	public void onProviderEnabled(String provider) { }
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) { }

	public MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
		@Override
		public void gotLocation(Location location){
			//Got the location!
			currentLocation = location;
			gotLocationHandler.sendMessage(gotLocationHandler.obtainMessage());
		}
	};
	
	/**Handler for having the current location*/
	Handler gotLocationHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(currentLocation!=null){
				Constants.MyCurrentLatitude =  currentLocation.getLatitude()+"";
				Constants.MyCurrentLongitude = currentLocation.getLongitude()+""; 
			}else{
				Constants.MyCurrentLatitude = "32.821200";
				Constants.MyCurrentLongitude = "34.996841";
			}
		}
	};
}
