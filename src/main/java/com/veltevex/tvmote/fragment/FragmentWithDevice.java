/*
 * Base for fragments that act on one connected device and show a status message in place of their
 * content. deviceConnected sets currentDevice and deviceDisconnected clears it. The view fields
 * start null and are filled by subclasses in onCreateView, so showStatus and hideStatus check each
 * before use. Subclasses assign adddevicebutton and adddevice from the same view id.
 */
package com.veltevex.tvmote.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;

public abstract class FragmentWithDevice extends Fragment{
    protected RecyclerView recyclerView = null;
    protected TextView status = null;
    protected Button adddevicebutton = null;
    protected LinearLayout adddevicelayout = null;
    protected Button adddevice = null;


    protected ConnectableDevice currentDevice = null;
    protected void deviceConnected(ConnectableDevice device) {
        currentDevice = device;
    }

    protected void deviceDisconnected() {
        currentDevice = null;
    }


    /**
     * The add-device layout is shown only when a status view exists. The add-device button's
     * visibility follows showAddDeviceButton, and its click handler does nothing.
     */
    protected void showStatus( String messagestatus, boolean showAddDeviceButton)
    {
        if(status != null) {
            status.setVisibility(View.VISIBLE);
            status.setText(messagestatus);
            if (adddevicelayout != null) {
                adddevicelayout.setVisibility(View.VISIBLE);
            }
        }

        if (adddevice != null){
            adddevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });
            if(showAddDeviceButton) {
                adddevice.setVisibility(View.VISIBLE);
            }
            else{
                adddevice.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Hides the status text, the add-device button and its layout, each only if it has been
     * assigned.
     */
    protected void hideStatus(){
        if(status!=null) {
            status.setVisibility(View.GONE);
        }

        if(adddevicebutton!= null){
            adddevicebutton.setVisibility(View.GONE);
        }

        if(adddevicelayout!=null) {
            adddevicelayout.setVisibility(View.GONE);
        }

    }
}
