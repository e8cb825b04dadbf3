/*
 * Shows details of the connected device, tracks whether its IP can still be reached, and can send
 * a picked image to it for display. Both deviceConnected, which stores the device in
 * FragmentWithDevice, and onCreateView call showDeviceInfo, which fills the view only once a
 * device and a view both exist, so either order works. showDeviceInfo restarts a
 * DeviceServiceReachability check whose callbacks write a connected or disconnected status, and
 * onDestroyView stops that check. pickImage opens a content picker. onActivityResult then scales
 * the chosen image into a JPEG in the cache directory and asks the device's MediaPlayer capability
 * to display it from an HTTP URL.
 */
package com.veltevex.tvmote.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.helper.DeviceServiceReachability;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;
import com.entertailion.java.anymote.util.Log;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.service.MediaServerIntentService;
import com.veltevex.tvmote.util.LogToMem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class DeviceInfoFragment extends FragmentWithDevice implements ConnectableDeviceListener {


    private View viewHolder;
    private DeviceServiceReachability reachability;

    public static Fragment newInstance() {
        return new DeviceInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogToMem.addMessage("Creating deviceinfo fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_device_info, container, false);
        // Kept so that showDeviceInfo, run later from deviceConnected, and the reachability
        // callbacks can reach the views.
        viewHolder = view;
        showDeviceInfo();

        return view;
    }

    /**
     * Returns early unless both a device and a view are present. Each call replaces the
     * reachability check with a new one on the device's IP.
     */
    private void showDeviceInfo() {
        ///showing device info

        if(currentDevice==null || viewHolder==null)return;
        ((TextView)viewHolder.findViewById(R.id.name)).setText(currentDevice.getFriendlyName());
        ((TextView)viewHolder.findViewById(R.id.ip)).setText(currentDevice.getIpAddress());
        ((TextView)viewHolder.findViewById(R.id.connctedservices)).setText(currentDevice.getConnectedServiceNames());
        ((TextView)viewHolder.findViewById(R.id.model)).setText(currentDevice.getModelName()+" - "+currentDevice.getModelNumber());
        ((TextView)viewHolder.findViewById(R.id.lastconnected)).setText(String.valueOf(currentDevice.getLastConnected()));
        ((TextView)viewHolder.findViewById(R.id.lastdetection)).setText(currentDevice.getLastDetection()+"");
        ((TextView)viewHolder.findViewById(R.id.lastseenonwifi)).setText(currentDevice.getLastSeenOnWifi()+"");


        Log.i(DeviceInfoFragment.class.getName(),"Button is gere :"+((Button)viewHolder.findViewById(R.id.testcoisas)) );


        Log.i(DeviceInfoFragment.class.getName(),"Display photo can: "+currentDevice.hasCapability("MediaPlayer.Display.Image"));

        // The test button gets a click handler twice. The second replaces the first and calls
        // pickImage, and the button is then set GONE.
        Button button= ((Button)viewHolder.findViewById(R.id.testcoisas));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ((Button)viewHolder.findViewById(R.id.testcoisas)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();

            }
        });

        ((Button)viewHolder.findViewById(R.id.testcoisas)).setVisibility(View.GONE);

        Log.i(DeviceInfoFragment.class.getName(),"Icon2:"+currentDevice.getIcon() );

        // Picasso loads the icon asynchronously, with the launcher icon as placeholder. With no
        // icon, the ImageView keeps whatever the layout gives it.
        if(currentDevice.getIcon()!= null){
            Log.i(DeviceInfoFragment.class.getName(),"Icon:"+currentDevice.getIcon().getUrl() );
            Picasso.with(getActivity()).load(currentDevice.getIcon().getUrl())
                            .placeholder(R.mipmap.ic_launcher).into((ImageView)viewHolder.findViewById(R.id.picture));
        }



        //status showing cllient device network stat
        if (reachability != null) {
            // The previous check is stopped before the field is overwritten, since after
            // reassignment it can no longer be reached from here.
            reachability.stop();
        }
        // The check targets only the device's IP address. Each callback logs whether the check is
        // running and rewrites the status text.
        reachability = DeviceServiceReachability.getReachability(currentDevice.getIpAddress(), new DeviceServiceReachability.DeviceServiceReachabilityListener() {
            @Override
            public void onLoseReachability(DeviceServiceReachability reachability) {
                android.util.Log.i(DeviceServiceReachability.class.getName(),"onLoseReachability: "+reachability.isRunning());
                // Any exception from updating the text is swallowed, so a callback arriving after
                // the view changes does not crash the app.
                try {
                    ((TextView)viewHolder.findViewById(R.id.devicestatus)).setText("Disconnected");
                }
                catch (Exception ex){}
            }

            @Override
            public void onStillHasReachability(DeviceServiceReachability reachability) {
                android.util.Log.i(DeviceServiceReachability.class.getName(),"onStillHasReachability: "+reachability.isRunning());
                try {
                    ((TextView)viewHolder.findViewById(R.id.devicestatus)).setText("Conected");
                }
                catch (Exception ex){}
            }
        });
        reachability.start();


    }



    /**
     * These ConnectableDeviceListener callbacks are empty; the display is refreshed through
     * deviceConnected and onCreateView instead.
     */
    @Override
    public void onDeviceReady(ConnectableDevice device) {
    }

    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {

    }

    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {

    }

    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {

    }

    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {

    }

    /**
     * The device is stored first so showDeviceInfo sees it. If the view isn't created yet,
     * showDeviceInfo returns early and onCreateView shows the info later.
     */
    @Override
    public void deviceConnected(ConnectableDevice device) {
        super.deviceConnected(device);
        showDeviceInfo();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView starts a new check with the new view.
        if (reachability != null) {
            reachability.stop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

/**
 * Opens a picker for any image type, and the result comes back to onActivityResult tagged with
 * PICK_PHOTO_FOR_AVATAR.
 */
public void pickImage()
{
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("image/*");
    startActivityForResult(intent, PICK_PHOTO_FOR_AVATAR);
}
    /**
     * The value only has to match between pickImage and onActivityResult so the fragment can
     * recognise its own result.
     */
    private static final int PICK_PHOTO_FOR_AVATAR = 12321;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code, or a result with no Intent is ignored.
        if (requestCode == PICK_PHOTO_FOR_AVATAR && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            try {


                InputStream inputStream = getActivity().getContentResolver().openInputStream(data.getData());

                File parent = getActivity().getCacheDir();
               // A random UUID prefix gives each picked image its own file name in the cache
               // directory, and the media URL below ends with that name.
               File file = File.createTempFile(UUID.randomUUID().toString(), ".jpg", parent);


                Bitmap bMap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                // Scales to exactly 1920 by 1080 without keeping the aspect ratio, so a 4000 by
                // 3000 photo is stretched to 16:9. The JPEG is then written at quality 100.
                bMap = Bitmap.createScaledBitmap(bMap, 1920, 1080, false);
                FileOutputStream out = new FileOutputStream(file);
                bMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();


                android.util.Log.i(MediaServerIntentService.class.getName(),"file path " +file.getAbsolutePath()+" size:"+file.length());

                android.util.Log.i(MediaServerIntentService.class.getName(),"request file :"+file.getAbsolutePath());




                Log.i(DeviceInfoFragment.class.getName(),"Display photo stat");
                // The host comes from the tvmote.lan system property, or its default, followed by
                // a fixed suffix and port, and the path is the temp file's name.
                String mediaURL = "http://"+System.getProperty("tvmote.lan", "192.168.1.")+"127:43969/"+file.getName();

                android.util.Log.i(MediaServerIntentService.class.getName(),"mediaURL :"+mediaURL);

                // This fixed title and description go into the MediaInfo metadata whatever image
                // was chosen.
                String title = "Sintel Character Design";
                String description = "Blender Open Movie Project";
                String mimeType = "image/jpeg";

                // Media Info can be built with additional metadata for your content. You can also add a preview of your file.
                MediaInfo mediaInfo = new MediaInfo.Builder(mediaURL, mimeType)
                        .setDescription(description)
                        .setTitle(title)
                        .build();

                // Display the image with the mediaInfo that we just constructed.
                MediaPlayer.LaunchListener listener = new MediaPlayer.LaunchListener() {
                    @Override
                    public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {
                        Log.i(DeviceInfoFragment.class.getName(),"Display post success: "+mediaLaunchObject);

                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Log.i(DeviceInfoFragment.class.getName(),"Display photo failure: "+error.getPayload());

                    }
                };

                // Without a connected device the file is still written but nothing is sent. The
                // listener only logs the outcome.
                if (currentDevice != null) {

                    currentDevice.getCapability(MediaPlayer.class).displayImage(mediaInfo,listener);

                }

            }
            catch (Exception ex){
                // A failure while reading, scaling, writing or sending is logged, and the
                // remaining steps are skipped.
                ex.printStackTrace();
                android.util.Log.i(MediaServerIntentService.class.getName(),"boom :",ex);
            }

        }
    }

    private static final int REQUEST_CODE_ASK_PERMISSIONS= 1000;
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Only REQUEST_CODE_ASK_PERMISSIONS is matched; any other code leaves the switch with no
        // effect.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.

                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {


                }
                return;
            }

            // Add other 'case' lines to check for other
            // permissions this app might request.
        }
    }



}
