/*
 * Shows a grid of remote-control buttons for the current TV device and sends the matching Connect
 * SDK command when one is tapped. loadDeviceButtons reads the device's capability names and builds
 * an ordered list of Button slots, filling a blank placeholder where most capabilities are
 * missing. It then installs a fresh ButtonAdapter, which is given this fragment as its
 * RemoteButtonClickedInterface; clicked switches on the tapped button's action string. The list is
 * built when the view is created and again on each deviceConnected call, but only once both a
 * device and the grid exist. The hosting activity must implement OnFragmentInteractionListener;
 * onAttach checks this, and onCreateView uses it to report that the view has loaded.
 */
package com.veltevex.tvmote.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.capability.KeyControl;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.PowerControl;
import com.connectsdk.service.capability.TVControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.util.Log;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.RemoteButtonClickedInterface;
import com.veltevex.tvmote.adapter.ButtonAdapter;
import com.veltevex.tvmote.adapter.ExpandableHeightGridView;
import com.veltevex.tvmote.util.LogToMem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows the remote control buttons supported by the current device.
 * Activities that contain this fragment must implement the
 * {@link RemoteFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link RemoteFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RemoteFragment extends FragmentWithDevice implements RemoteButtonClickedInterface {
    /**
     * Replaced with a new instance on every rebuild in loadDeviceButtons, so a reference kept to
     * an older adapter no longer drives the grid.
     */
    private ButtonAdapter adapter;
    /**
     * Null until onCreateView finds it; loadDeviceButtons does nothing while it is null.
     */
    private GridView gridView;
    /**
     * Set in onAttach to the host activity and cleared in onDetach; onButtonPressed checks it for
     * null, while onCreateView relies on onAttach having set it.
     */
    private OnFragmentInteractionListener mListener;

    protected Button searchButton = null;

    public RemoteFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment RemoteFragment.
     */
    public static RemoteFragment newInstance() {
        // Takes no arguments, so no Bundle is set on the new fragment.
        return new RemoteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogToMem.addMessage("Creating remote fragment");
    }

    public void showEmptyList(){
        // Shown by loadDeviceButtons when every slot it built is a blank placeholder.
        showStatus("There is no remote available for this device", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(RemoteFragment.class.getName(), "clicked:onCreateView");
        View view=inflater.inflate(R.layout.fragment_remote, container, false);
        // Starts with an empty list so the grid has an adapter at once; loadDeviceButtons replaces
        // it when a device is already known.
        adapter=new ButtonAdapter(new ArrayList<com.veltevex.tvmote.Button>(), this.getActivity(), this);
        gridView = (GridView) view.findViewById(R.id.buttongridview);
        gridView.setAdapter(adapter);
        ((ExpandableHeightGridView)gridView).setExpanded(true);
        Log.i(RemoteFragment.class.getName(), "loadingview");
        Log.i(RemoteFragment.class.getName(), "rebuildstatus");
        Log.i(RemoteFragment.class.getName(), "clicked:loadbuttons");
        // Runs here because gridView has just been assigned; a device that connected before this
        // point was skipped by the null check in loadDeviceButtons and is picked up now.
        loadDeviceButtons();
        Log.i(RemoteFragment.class.getName(), "clicked:done");

        // These fields are not declared in this class, so they come from the superclass;
        // adddevicebutton and adddevice are both bound to the adddevice view.
        status = (TextView) view.findViewById(R.id.status);
        adddevicebutton = (Button) view.findViewById(R.id.adddevice);
        adddevicelayout = (LinearLayout) view.findViewById(R.id.adddevicelayout);
        adddevice = (Button) view.findViewById(R.id.adddevice);

        // No null check here: onAttach runs before onCreateView and either sets mListener or
        // throws.
        mListener.onRemoteViewLoaded();

        return view;
    }

    /**
     * Forwards the Uri to the host only while attached; after onDetach the call is dropped without
     * effect.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time, so a host without the callbacks is caught before any view is
            // built.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment does not keep it; later
        // onButtonPressed calls become no-ops.
        mListener = null;
    }

    @Override
    public void clicked(com.veltevex.tvmote.Button button){
        Log.i(RemoteFragment.class.getName(), "clicked:"+button.getAction());
        LogToMem.addMessage("executed comand:"+button.getAction());
        switch (button.getAction()) {
            case  "TVControl.sources":
                // getSources may return null, in which case no dialog is shown.
                List<String> items=currentDevice.getCapability(TVControl.class).getSources();
                if(items != null) {
                    String[] sources = new String[items.size()];
                    // Copied into a final array so the anonymous click listener can read it; which
                    // is the index of the chosen row, for example 1 selects the second source.
                    final String itemsarray[] = items.toArray(sources);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Select input").setItems(itemsarray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Both callbacks are empty, so the success or failure of the input
                            // change is not reported.
                            currentDevice.getCapability(TVControl.class).setSource(itemsarray[which], new ResponseListener<Object>() {
                                @Override
                                public void onSuccess(Object object) {

                                }

                                @Override
                                public void onError(ServiceCommandError error) {

                                }
                            });
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            case  "VolumeControl.Up":
                // This and the commands below pass a null listener and do not wait for or report
                // the device's response.
                currentDevice.getCapability(VolumeControl.class).volumeUp(null);
                break;
            // This action belongs to the volume-down button built in loadDeviceButtons and maps to
            // volumeDown.
            case  "VolumeControl.UpDown":
                currentDevice.getCapability(VolumeControl.class).volumeDown(null);
                break;
            case  "TVControl.Channel.Up":
                currentDevice.getCapability(TVControl.class).channelUp(null);
                break;
            case  "TVControl.Channel.Down":
                currentDevice.getCapability(TVControl.class).channelDown(null);
                break;
            case  "PowerControl.Off":
                currentDevice.getCapability(PowerControl.class).powerOff(null);
                break;
            case  "KeyControl.Up":
                currentDevice.getCapability(KeyControl.class).up(null);
                break;
            case  "KeyControl.Down":
                currentDevice.getCapability(KeyControl.class).down(null);
                break;
            case  "KeyControl.Left":
                currentDevice.getCapability(KeyControl.class).left(null);
                break;
            case  "KeyControl.Right":
                currentDevice.getCapability(KeyControl.class).right(null);
                break;
            case  "KeyControl.Back":
                currentDevice.getCapability(KeyControl.class).back(null);
                break;
            case  "KeyControl.Home":
                currentDevice.getCapability(KeyControl.class).home(null);
                break;
            case  "KeyControl.OK":
                currentDevice.getCapability(KeyControl.class).ok(null);
                break;
            // Digit labels double as actions; each maps to the matching NUM key code.
            case "0":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_0, null);
                break;
            case "1":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_1, null);
                break;
            case "2":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_2, null);
                break;
            case "3":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_3, null);
                break;
            case "4":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_4, null);
                break;
            case "5":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_5, null);
                break;
            case "6":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_6, null);
                break;
            case "7":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_7, null);
                break;
            case "8":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_8, null);
                break;
            case "9":
                currentDevice.getCapability(KeyControl.class).sendKeyCode(KeyControl.KeyCode.NUM_9, null);
                break;
            case  "MediaControl.Rewind":
                currentDevice.getCapability(MediaControl.class).rewind(null);
                break;
            case  "MediaControl.Play":
                currentDevice.getCapability(MediaControl.class).play(null);
                break;
            case  "MediaControl.FastForward":
                currentDevice.getCapability(MediaControl.class).fastForward(null);
                break;
            case  "PlaylistControl.Previous":
                currentDevice.getCapability(PlaylistControl.class).previous(null);
                break;
            case  "MediaControl.Pause":
                currentDevice.getCapability(MediaControl.class).pause(null);
                break;
            case  "PlaylistControl.Next":
                currentDevice.getCapability(PlaylistControl.class).next(null);
                break;
            case  "TVControl.nextsource":
                currentDevice.getCapability(TVControl.class).nextSource(null);
                break;
            // Any action not listed above does nothing.
            default:
                break;
        }
    }

    @Override
    public void deviceConnected(ConnectableDevice device){
        // Lets the base class handle the connection first, then rebuilds the grid; before
        // onCreateView the rebuild is skipped because gridView is still null.
        super.deviceConnected(device);
        Log.i(RemoteFragment.class.getName(),"deviceconnected notification");
        loadDeviceButtons();
    }

    /**
     * Rebuilds the button list from currentDevice's capabilities. Power and number keys add three
     * and twelve slots only when supported; the middle block always adds eighteen slots, using a
     * blank where a capability is missing, so positions stay steady. The sources button adds one
     * slot with no placeholder, and nextsource always takes one. With no capabilities the list
     * holds nineteen blanks and the empty message is shown; with only KeyControl.Up it holds
     * nineteen slots, one of them real, and the status is hidden.
     */
    public void loadDeviceButtons(){
        Log.i(RemoteFragment.class.getName(),"Showing remote from "+currentDevice+" device exists:"+(currentDevice != null)+" grid:"+(gridView != null));
        Log.i(RemoteFragment.class.getName(),"Device exists:"+(currentDevice != null? currentDevice.getCapabilities() : "nmo caps"));
        // Skips everything until both a device is set and the view exists; onCreateView and
        // deviceConnected each call this, so whichever comes last does the build.
        if(currentDevice != null && gridView != null){
            List<com.veltevex.tvmote.Button> buttons = new ArrayList<>();
            Log.i(RemoteFragment.class.getName(),"Showing remote from "+currentDevice.getCapabilities());
            //power
            if(currentDevice.hasAnyCapability("PowerControl.Off")) {
                // Two blanks put the power button in the third slot of its group of three.
                buttons.add(new com.veltevex.tvmote.Button());
                buttons.add(new com.veltevex.tvmote.Button());
                buttons.add(new com.veltevex.tvmote.Button(R.drawable.power_24, "off", "PowerControl.Off", Color.RED));
            }
            //number keys
            if (currentDevice.hasAnyCapability("KeyControl.KeyCodeCom")){
                buttons.add(new com.veltevex.tvmote.Button("1", "1"));
                buttons.add(new com.veltevex.tvmote.Button("2", "2"));
                buttons.add(new com.veltevex.tvmote.Button("3", "3"));
                buttons.add(new com.veltevex.tvmote.Button("4", "4"));
                buttons.add(new com.veltevex.tvmote.Button("5", "5"));
                buttons.add(new com.veltevex.tvmote.Button("6", "6"));
                buttons.add(new com.veltevex.tvmote.Button("7", "7"));
                buttons.add(new com.veltevex.tvmote.Button("8", "8"));
                buttons.add(new com.veltevex.tvmote.Button("9", "9"));
                // Blanks on either side put 0 in the middle slot of the last group of three, after
                // 1 to 9 fill the first nine.
                buttons.add(new com.veltevex.tvmote.Button());
                buttons.add(new com.veltevex.tvmote.Button("0", "0"));
                buttons.add(new com.veltevex.tvmote.Button());
            }
            //vol
            Log.i(RemoteFragment.class.getName(),"volup"+currentDevice.hasAnyCapability("VolumeControl.Up"));
            // Shown when either volume capability is present; the button always sends
            // VolumeControl.Up.
            if (currentDevice.hasAnyCapability("VolumeControl.Up")||currentDevice.hasAnyCapability("VolumeControl.UpDown")){
                buttons.add(new com.veltevex.tvmote.Button(R.drawable.volup_24dp, "volup", "VolumeControl.Up"));
            }else{
                buttons.add(new com.veltevex.tvmote.Button());
            }
            if (currentDevice.hasAnyCapability("KeyControl.Up"))buttons.add(new com.veltevex.tvmote.Button(R.drawable.up_24dp, "up", "KeyControl.Up"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("TVControl.Channel.Up"))buttons.add(new com.veltevex.tvmote.Button(R.drawable.chup_24dp, "chup", "TVControl.Channel.Up"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("KeyControl.Left"))buttons.add(new com.veltevex.tvmote.Button(R.drawable.left_24dp, "left", "KeyControl.Left"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("KeyControl.OK"))buttons.add(new com.veltevex.tvmote.Button("OK", "KeyControl.OK"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("KeyControl.Right"))buttons.add(new com.veltevex.tvmote.Button(R.drawable.right_24dp, "rigth", "KeyControl.Right"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("VolumeControl.UpDown")||currentDevice.hasAnyCapability("VolumeControl.UpDown")){
                buttons.add(new com.veltevex.tvmote.Button(R.drawable.voldown_24dp, "voldown", "VolumeControl.UpDown"));
            }else{
                buttons.add(new com.veltevex.tvmote.Button());
            }
            if (currentDevice.hasAnyCapability("KeyControl.Down"))buttons.add(new com.veltevex.tvmote.Button(R.drawable.down_24dp, "down", "KeyControl.Down"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("TVControl.Channel.Down"))buttons.add(new com.veltevex.tvmote.Button(R.drawable.chdown_24dp, "chdown", "TVControl.Channel.Down"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("KeyControl.Back"))buttons.add(new com.veltevex.tvmote.Button(R.drawable.back_24dp, "back", "KeyControl.Back"));
            else buttons.add(new com.veltevex.tvmote.Button());
            // Fixed blank between back and home, present whatever the device supports.
            buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("KeyControl.Home"))buttons.add(new com.veltevex.tvmote.Button("home", "KeyControl.Home"));
            else buttons.add(new com.veltevex.tvmote.Button());
            //play prev next
            if (currentDevice.hasAnyCapability("MediaControl.Rewind")) buttons.add(new com.veltevex.tvmote.Button(R.drawable.rewind_24dp, "rewind", "MediaControl.Rewind"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("MediaControl.Play")) buttons.add(new com.veltevex.tvmote.Button(R.drawable.play_24dp, "Play", "MediaControl.Play"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("MediaControl.FastForward")) buttons.add(new com.veltevex.tvmote.Button(R.drawable.ic_fast_forward_white_24dp, "forward", "MediaControl.FastForward"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("PlaylistControl.Previous")) buttons.add(new com.veltevex.tvmote.Button(R.drawable.previous_24dp, "previous", "PlaylistControl.Previous"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("MediaControl.Pause")) buttons.add(new com.veltevex.tvmote.Button(R.drawable.pause_24dp, "pause", "MediaControl.Pause"));
            else buttons.add(new com.veltevex.tvmote.Button());
            if (currentDevice.hasAnyCapability("PlaylistControl.Next")) buttons.add(new com.veltevex.tvmote.Button(R.drawable.next_24dp, "next", "PlaylistControl.Next"));
            else buttons.add(new com.veltevex.tvmote.Button());
            //input
            if (currentDevice.hasAnyCapability("TVControl.sources")) {
                // Added only when supported, with no blank otherwise, so when present it moves the
                // nextsource slot one place later.
                buttons.add(new com.veltevex.tvmote.Button(R.drawable.ic_input_white_24dp, "next", "TVControl.sources"));
            }

            if (currentDevice.hasAnyCapability("TVControl.nextsource")){
                buttons.add(new com.veltevex.tvmote.Button(R.drawable.ic_input_white_24dp, "nextsource", "TVControl.nextsource"));
            }else{
                buttons.add(new com.veltevex.tvmote.Button());
            }

            Log.i(RemoteFragment.class.getName(),"buttons:"+buttons.size());
            // A new adapter replaces the one from onCreateView or from a previous rebuild instead
            // of updating the old list.
            adapter = new ButtonAdapter(buttons, this.getActivity(), this);
            gridView.setAdapter(adapter);
            Log.i(RemoteFragment.class.getName(),"Update view");
            adapter.notifyDataSetChanged();
            // Blank slots fill the list whatever the device, so only real buttons count.
            boolean noButton = true;
            // noButton starts true and is ANDed with each slot's isEmpty, so one real button makes
            // it false.
            for (com.veltevex.tvmote.Button button : buttons) noButton &= button.isEmpty();
            if(noButton)showEmptyList();
            else hideStatus();
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it was given.
         */
        void onFragmentInteraction(Uri uri);
        /**
         * Called at the end of onCreateView, after the grid has been set up and the status and
         * add-device views bound.
         */
        void onRemoteViewLoaded();
    }

}
