/*
 * Reports whether the device has any usable connection by scanning every network the
 * ConnectivityManager knows about.
 */
package com.lansalix.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnectionState {



    public boolean haveNetworkConnection(final Context c) {

        ConnectivityManager connManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifi = false;
        boolean mobile = false;
        boolean ethernet = false;
        boolean vpn=false;

        // Each entry is checked, and a connected network of type WIFI, MOBILE, ETHERNET or VPN
        // (compared without regard to case) counts. Any other type is ignored.
        NetworkInfo[] netInfo = connManager.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI") && ni.isConnected())
                wifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE") && ni.isConnected())
                mobile = true;
            if (ni.getTypeName().equalsIgnoreCase("ETHERNET") && ni.isConnected())
                ethernet = true;
            if (ni.getTypeName().equalsIgnoreCase("VPN") && ni.isConnected())
                vpn = true;
        }
        // One match of any kind is enough for true; an empty array, or only disconnected networks,
        // gives false.
        if(wifi||mobile||ethernet||vpn) {
            return true;
        }
        return false;
    }

}
