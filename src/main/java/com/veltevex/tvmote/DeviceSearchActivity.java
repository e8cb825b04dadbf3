/*
 * Lists TV devices found by Connect SDK discovery and hands the one the user picks back to the
 * calling activity. onCreate registers this activity as the discovery listener and starts the
 * search. onDeviceAdded and onDeviceUpdated keep the adapter and the device store in step,
 * skipping two model names, and onDeviceRemoved drops items from the list. A tap returns a
 * connected device at once, or connects it first with a listener that handles pairing. Either way
 * onDeviceConnected saves the device, puts its IP in the result and finishes; a hint linking to
 * the feedback screen fades in after a delay.
 */
package com.veltevex.tvmote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.device.DefaultConnectableDeviceStore;
import com.connectsdk.device.PairingDialog;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.util.Log;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veltevex.tvmote.adapter.DeviceAdapter;
import com.veltevex.tvmote.util.PreferencesUtility;

import java.util.Collection;
import java.util.List;

public class DeviceSearchActivity extends AppCompatActivity implements DiscoveryManagerListener {

    private static final String TAG = "devicesearch";

    /**
     * Holds ConnectableDevice items, which the click handler casts back out by position.
     */
    private DeviceAdapter adapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Persists discovered devices that pass the model-name filter; entries are added on discovery
     * and updated on update, but never removed here.
     */
    private DefaultConnectableDeviceStore store;
    // This screen's listener on the device being connected; removed on the next tap and at destroy.
    private ConnectableDevice connectingDevice;
    /**
     * Null until the first tap on an unconnected but connectable device; kept with
     * connectingDevice so the listener is removed from the same device it was added to.
     */
    private ConnectableDeviceListener connectingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.activity_device_search);

        // The adapter and store are created before discovery starts because onDeviceAdded and
        // onDeviceUpdated use both.
        adapter = new DeviceAdapter(this);
        ListView listView = (ListView) findViewById(R.id.deviceslist);
        listView.setAdapter(adapter);
        store = new DefaultConnectableDeviceStore(this);


        // PairingLevel.ON lets a connection ask for pairing, which reaches onPairingRequired
        // below; the listener is registered before start() so discovery callbacks reach this
        // activity from the first result.
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        DiscoveryManager.getInstance().addListener(this);
        DiscoveryManager.getInstance().start();

        final TextView textview = (TextView) findViewById(R.id.nodevicetextview);
        // With a 10000 ms start offset and a 1000 ms duration, the hint fades from transparent to
        // opaque roughly 10 to 11 seconds after the animation begins, so it appears only when a
        // search has run for a while.
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setStartOffset(10000);
        alphaAnim.setDuration(1000);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textview.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        textview.setAnimation(alphaAnim);

        // Opens the feedback screen, where the user can send a photo and the search log.
        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceSearchActivity.this, FeedbackActivity.class);
                DeviceSearchActivity.this.startActivity(intent);
            }
        });

        ListView list = (ListView) findViewById(R.id.deviceslist);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // These Log calls go through com.connectsdk.util.Log, the same class whose
                // getLastLines() the feedback screen can attach as its search log.
                Log.i(TAG,  "Clicked itenm:" + ((ConnectableDevice)adapter.getItem(i)).getFriendlyName());
                final ConnectableDevice device = (ConnectableDevice)adapter.getItem(i);
                Collection<DeviceService> collection = device.getServices();
                for (DeviceService ds: collection) {
                    Log.i(TAG,  "Service " + ds.getServiceDescription() + " "+ ds.isConnectable()+ " "+ds.isConnected());
                }
                Log.i(TAG, "Clicked "+device.getFriendlyName());

                // Three cases: an already connected device is returned at once; a connectable one
                // is connected and returned from onDeviceReady; any other device is returned as
                // is.
                if(device.isConnected()) {
                    Log.i(TAG, "Device "+device.getFriendlyName()+" is connected");
                    Log.i(TAG, "onDeviceReady ");
                    onDeviceConnected(device);
                } else {
                    Log.i(TAG, "Device "+device.getFriendlyName()+" is NOT connected");
                    if( device.isConnectable()) {
                        Log.i(TAG, "Device "+device+" is connecteable ");
                        // Clears any earlier pairing type; onPairingRequired sets the type the
                        // service asks for before it reconnects.
                        device.setPairingType(null);
                        device.connect();
                        // Detaches the listener from the previously tapped device, so only the
                        // latest tapped device can call onDeviceConnected from this screen.
                        if (connectingDevice != null) {
                            connectingDevice.removeListener(connectingListener);
                        }
                        connectingDevice = device;
                        connectingListener = new ConnectableDeviceListener() {
                            @Override
                            public void onDeviceReady(ConnectableDevice device) {
                                Log.i(TAG, "onDeviceReady up:" + device.getIpAddress() + " " + device.isConnected());
                                onDeviceConnected(device);
                            }

                            @Override
                            public void onDeviceDisconnected(ConnectableDevice device) {
                                Log.i(TAG, "onDeviceDisconnected:" + device.getIpAddress());
                            }

                            @Override
                            public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
                                // Shows the SDK pairing dialog titled with the app name, records
                                // the requested pairing type on the device and reconnects only the
                                // service that asked for pairing.
                                Log.i(TAG, "onPairingRequired :" + device.getIpAddress() + " type:" + pairingType);
                                PairingDialog pairingDialog = new PairingDialog(DeviceSearchActivity.this,device);
                                AlertDialog dlg = pairingDialog.getPairingDialog(R.string.app_name);
                                dlg.show();
                                device.setPairingType(pairingType);
                                service.connect();
                            }

                            @Override
                            public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
                                Log.i(TAG, "onCapabilityUpdated:" + device.getIpAddress());
                            }

                            @Override
                            public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
                                // Failures are only logged; the device stays in the list and can
                                // be tapped again.
                                Log.i(TAG, "onConnectionFailed:" + device.getIpAddress());
                            }
                        };
                        device.addListener(connectingListener);
                    } else {
                        Log.i(TAG, "Connected Device "+device.getFriendlyName()+" is NOT connecteable");
                        onDeviceConnected(device);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The DiscoveryManager is a process-wide instance, so this activity and its device
        // listener must be detached or they would still get callbacks after destroy.
        DiscoveryManager.getInstance().removeListener(this);
        if (connectingDevice != null) {
            connectingDevice.removeListener(connectingListener);
        }
        super.onDestroy();
    }

    /**
     * Callers read the chosen device's address from the "ip" extra of the RESULT_OK intent; the
     * device is also saved through PreferencesUtility.
     */
    private void onDeviceConnected(ConnectableDevice device) {
        PreferencesUtility.setSelectedDevice(this, device);

        Log.i(TAG, "returnung act ");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("ip", device.getIpAddress());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onDeviceAdded(DiscoveryManager discoveryManager, ConnectableDevice device) {
        Log.i(TAG, "onDeviceAdded:" + device.getFriendlyName() + " " + device.getModelName() + "  - " + device.getIpAddress()+ " " +device.getConnectedServiceNames()+" adapter:"+adapter);
        Log.d(DiscoveryManager.class.getName(), "Adding service deviceService added");

        // A device may have no service description, so the icon list is logged only when one
        // exists.
        if( device.getServiceDescription() != null ) {
            Log.i(TAG, "onDeviceAdded:icons " + device.getServiceDescription().getIconList());
        }

        // Filtered devices are neither listed nor stored, but the Answers event below is logged
        // for every discovered device.
        if(isDevideNameValid(device.getModelName())) {
            adapter.addDeviceitem(device);
            store.addDevice(device);
        }
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(device.getModelName())
                .putContentType(device.getConnectedServiceNames()));


    }

    @Override
    public void onDeviceUpdated(DiscoveryManager discoveryManager, ConnectableDevice device) {
        Log.i(TAG, "onDeviceUpdated:" + device.getFriendlyName() + " - " + device.getIpAddress()+ " " +device.getConnectedServiceNames());
        Log.d(DiscoveryManager.class.getName(), "Adding service deviceService updated");
        // Updates go through the same filter, so a filtered model never reaches the store or
        // adapter on update either.
        if(isDevideNameValid(device.getModelName())) {
            store.updateDevice(device);
            adapter.replaceDeviceitem(device);
        }
    }

    /**
     * Compares with the literal on the left, so a null model name gives true; for example "Nexus
     * Player" gives false and any other name gives true.
     */
    private boolean isDevideNameValid(String deviceName) {
        Log.d(DiscoveryManager.class.getName(), "modelname:"+deviceName);
        return !"Eureka Dongle".equals(deviceName) && !"Nexus Player".equals(deviceName);

    }

    @Override
    public void onDeviceRemoved(DiscoveryManager discoveryManager, ConnectableDevice device) {
        Log.i(TAG, "onDeviceRemoved: ");
        // Matches by IP address and only changes the list; the store keeps the device.
        adapter.removeItemByIp(device.getIpAddress());
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager discoveryManager, ServiceCommandError error) {
        // Only logged; the search screen stays open and the feedback hint still appears.
        Log.i(TAG, "onDiscoveryFailed:" + error);
    }

}
