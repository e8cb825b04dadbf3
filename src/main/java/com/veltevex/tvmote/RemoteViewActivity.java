/*
 * Shows a grid of remote-control buttons for one discovered TV, picked from the TV's capabilities,
 * and connects to the TV when it can. onCreate looks up the device by the IP address passed in the
 * intent and builds the Button list. It hands that list to ButtonAdapter with this activity as the
 * click receiver, then starts a connection and registers a ConnectableDeviceListener. When the
 * device reports ready, the listener queries volume, the app list and program info and sends a
 * toast, and it only logs the results. A pairing request opens a PairingDialog and reconnects, and
 * onDestroy detaches the listener.
 */
package com.veltevex.tvmote;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.GridView;

import com.connectsdk.core.AppInfo;
import com.connectsdk.core.ProgramInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.PairingDialog;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.ToastControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.command.ServiceCommandError;
import com.veltevex.tvmote.adapter.ButtonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RemoteButtonClickedInterface so that ButtonAdapter can route each grid tap back to
 * clicked.
 */
public class RemoteViewActivity extends AppCompatActivity implements RemoteButtonClickedInterface {
    private ButtonAdapter adapter;
    /**
     * Looked up once in onCreate and used again by onDestroy to detach the listener.
     */
    private ConnectableDevice device;
    /**
     * Set only when the device is connectable, so it stays null otherwise, which onDestroy checks
     * before removing it.
     */
    private ConnectableDeviceListener deviceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_view);
        // The "ip" extra must match a device the discovery manager already holds; otherwise the
        // screen closes.
        device=  DiscoveryManager.getInstance().getDeviceByIpAddress(getIntent().getStringExtra("ip"));
        if (device == null) {
            finish();
            return;
        }
        List<Button> buttons=new ArrayList<>();
        // Each capability string is checked on its own, so a device without power-off gets no
        // power entries. When the capability is present, the power entry comes third, after two
        // entries made without arguments.
        if(device.hasAnyCapability("PowerControl.Off")){
            buttons.add(new Button());
            buttons.add(new Button());
            buttons.add(new Button(R.drawable.power_24dp,"off","PowerControl.Off"));
        }
        // Digits 1 to 9 each use the same string as label and action. A device with neither
        // capability ends up with an empty grid.
        if(device.hasAnyCapability("KeyControl.SendKey")) {
            buttons.add(new Button("1", "1"));
            buttons.add(new Button("2", "2"));
            buttons.add(new Button("3", "3"));
            buttons.add(new Button("4", "4"));
            buttons.add(new Button("5", "5"));
            buttons.add(new Button("6", "6"));
            buttons.add(new Button("7", "7"));
            buttons.add(new Button("8", "8"));
            buttons.add(new Button("9", "9"));
        }

        // The activity serves both as the Context for inflating cells and as the click listener.
        adapter = new ButtonAdapter(buttons, this, this);
        ((GridView) findViewById(R.id.buttongridview)).setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Diagnostic logging only. String concatenation prints an unsupported capability lookup as
        // the text null.
        Log.i(RemoteViewActivity.class.getName(), device.getFriendlyName());
        Log.i(RemoteViewActivity.class.getName(), "isConnectable "+ device.isConnectable());
        Log.i(RemoteViewActivity.class.getName(), "isConnected "+ device.isConnected());
        Log.i(RemoteViewActivity.class.getName(), "Volume:" + device.getCapability(VolumeControl.class) + " " + device.isConnectable());
        Log.i(RemoteViewActivity.class.getName(), "MediaControl:" + device.getCapability(MediaControl.class));
        Log.i(RemoteViewActivity.class.getName(), "PowerControl:" + device.getCapability(PowerControl.class));

        // Only connectable devices get a connection attempt and a listener. Other devices still
        // show the grid.
        if(device.isConnectable()){
            device.connect();
            deviceListener = new ConnectableDeviceListener() {
                @Override
                public void onDeviceReady(ConnectableDevice device) {
                    Log.i(RemoteViewActivity.class.getName(), "onDeviceReady ");
                    if(device.getCapability(VolumeControl.class)!=null) {
                        device.getCapability(VolumeControl.class).getVolume(new VolumeControl.VolumeListener() {
                            @Override
                            public void onSuccess(Float object) {
                                Log.i(RemoteViewActivity.class.getName(), "getVolume: " + object);

                            }

                            @Override
                            public void onError(ServiceCommandError error) {

                            }
                        });
                    }
                    if(device.getCapability(Launcher.class)!=null) {
                        device.getCapability(Launcher.class).getAppList(new Launcher.AppListListener() {
                            @Override
                            public void onSuccess(List<AppInfo> object) {
                                for (AppInfo app : object)
                                    Log.i(RemoteViewActivity.class.getName(), "app name: " + app.getName());
                            }

                            @Override
                            public void onError(ServiceCommandError error) {

                            }
                        });
                    }
                    if(device.getCapability(TVControl.class)!=null) {
                        device.getCapability(TVControl.class).getProgramInfo(new TVControl.ProgramInfoListener() {
                            @Override
                            public void onSuccess(ProgramInfo object) {
                                Log.i(RemoteViewActivity.class.getName(), "ProgramInfo: " + object);
                            }

                            @Override
                            public void onError(ServiceCommandError error) {
                                Log.i(RemoteViewActivity.class.getName(), "ProgramInfo: " + error);
                            }
                        });
                    }
                    // The toast text joins the current time in milliseconds with the phone's
                    // brand. Null is passed as the response listener.
                    if(device.getCapability(ToastControl.class)!=null) {
                        device.getCapability(ToastControl.class).showToast("WOW " + System.currentTimeMillis() + " " + Build.BRAND, null);
                    }

                }

                @Override
                public void onDeviceDisconnected(ConnectableDevice device) {
                    Log.i(RemoteViewActivity.class.getName(), "onDeviceDisconnected:");
                }

                @Override
                public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
                    Log.i(RemoteViewActivity.class.getName(), "onPairingRequired:");

                    new PairingDialog(RemoteViewActivity.this, device).getPairingDialog(R.string.app_name).show();
                    device.setPairingType(pairingType);
                    device.connect();
                }

                @Override
                public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
                    Log.i(RemoteViewActivity.class.getName(), "onCapabilityUpdated:");
                }

                @Override
                public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                    Log.i(RemoteViewActivity.class.getName(), "onConnectionFailed:");
                }
            };
            device.addListener(deviceListener);
        }
    }

    @Override
    protected void onDestroy() {
        // The device is shared, so the listener would otherwise keep this screen alive.
        if (deviceListener != null) {
            device.removeListener(deviceListener);
        }
        super.onDestroy();
    }
    @Override
    public void clicked(Button button){
        Log.i(RemoteViewActivity.class.getName(),"perform action:"+button.getAction());
    }
}
