/*
 * Advertises and finds the game's server on the local network with multicast DNS through JmDNS,
 * running each step on the IntentService worker thread. The intent's action picks register,
 * unregister or discover. Register keeps its JmDNS instance and ServiceInfo in static fields, and
 * a later unregister tears them down. Discover uses its own short-lived JmDNS instance and reports
 * each match through the caller's ResultReceiver. Every step holds a Wi-Fi multicast lock, because
 * Android may otherwise filter out incoming multicast packets.
 */
package com.galrilor.crazycat;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.galrilor.crazycat.multiplayer.MouseGameFlags;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.anddev.andengine.util.Debug;
import org.anddev.andengine.util.StreamUtils;

public class ZeroConfService extends IntentService implements MouseGameFlags {

	/**
	 * Unregister only has something to remove after a register intent has been handled.
	 */
	public static final String INTENT_REGISTER_GAME_SERVICE = "com.galrilor.actions.zeroconf.register";
	public static final String INTENT_DISCOVER_GAME_SERVICE = "com.galrilor.actions.zeroconf.discover";
	public static final String INTENT_UNREGISTER_GAME_SERVICE = "com.galrilor.actions.zeroconf.unregister";
	public static final String EXTRA_REQUEST_RECEIVER = "com.galrilor.extras.requestReceiver";
	
	
	// Static, so the registration and its responder outlive this service instance, which stops
	// itself whenever its queue empties, until an unregister intent closes them.
	private static JmDNS registeredJmdns;
	private static ServiceInfo serviceInfo;
	
	public ZeroConfService() {
		super(null);
	}

	public ZeroConfService(String name) {
		super(name);

	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent.getAction().equals(INTENT_REGISTER_GAME_SERVICE)) {
			this.registerGameService();
		} else if (intent.getAction().equals(INTENT_UNREGISTER_GAME_SERVICE)) {
			this.unregisterGameService();
		} else if (intent.getAction().equals(INTENT_DISCOVER_GAME_SERVICE)) {
			this.discoverGameService(intent);
		}
	}
	
	private void discoverGameService(Intent intent) {
		// The receiver is optional; discovery still runs without one but reports nothing.
		ResultReceiver resRec = (ResultReceiver) intent.getExtras().get(EXTRA_REQUEST_RECEIVER);
		WifiManager wmgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock lock = wmgr.createMulticastLock("CrazyCatDnsSdLock");
		// The lock is taken before JmDNS starts and released after the instance is closed, so it
		// covers the whole time multicast traffic is needed.
		lock.setReferenceCounted(true);
		lock.acquire();
		
		JmDNS jmdns = null;
		try {
			jmdns = JmDNS.create();
			// list returns the _http._tcp services seen on the network, and game servers are
			// picked out by the CrazyCat prefix, which matches the name given at registration.
			ServiceInfo[] discoveredServices = jmdns.list("_http._tcp.local.");
			for (int i = 0; i < discoveredServices.length; i++) {
				if (discoveredServices[i].getName().startsWith("CrazyCat")) {
					if (resRec != null) {
						Bundle lResults = new Bundle();
						// Each match is sent on its own with code 200 and its first host address,
						// so one request can produce several results.
						lResults.putString("serverIp", discoveredServices[i].getHostAddresses()[0]);
						lResults.putInt("serverPort", discoveredServices[i].getPort());
						resRec.send(200, lResults);
					}
				}
			}
		} catch (Throwable t) {
			Debug.e("Error discovering service with zeroconf", t);
		} finally {
			StreamUtils.close(jmdns);
		}
			
		lock.release();
	}

	private void registerGameService() {
		WifiManager wmgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock lock = wmgr.createMulticastLock("CrazyCatDnsSdLock");
		lock.setReferenceCounted(true);
		lock.acquire();
		
		try {
			// Any earlier registration is closed first, so repeated register intents do not leave
			// two responders running.
			StreamUtils.close(registeredJmdns);
			registeredJmdns = JmDNS.create();
			// The arguments are the service type, the instance name, SERVER_PORT from
			// MouseGameFlags, weight 0, priority 0, not persistent, and one text record.
			serviceInfo = ServiceInfo.create("_http._tcp.local.", "CrazyCat App", SERVER_PORT, 0, 0, false, "path=/crazycatapp");
			registeredJmdns.registerService(serviceInfo);
		} catch (Throwable t) {
			Debug.e("Error registering service with zeroconf", t);
		}
		
		lock.release();
	}
	
	private void unregisterGameService() {
		WifiManager wmgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiManager.MulticastLock lock = wmgr.createMulticastLock("CrazyCatDnsSdLock");
		lock.setReferenceCounted(true);
		lock.acquire();
		
		try {
			// This runs only once register has set serviceInfo, and clearing both fields lets a
			// later register start fresh.
			if (serviceInfo != null) {
				registeredJmdns.unregisterService(serviceInfo);
				registeredJmdns.unregisterAllServices();
				registeredJmdns.close();
				registeredJmdns = null;
				serviceInfo = null;

			}
		} catch (Throwable t) {
			Debug.e("Error unregistering service with zeroconf", t);
		}
		
		lock.release();

	}

}
