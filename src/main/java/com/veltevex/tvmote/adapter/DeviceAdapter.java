/*
 * Backs the list of discovered TVs and uses IP addresses as the key for lookup, replacement and
 * removal. Each row shows a type icon, a favourite star, the friendly name, and the service names
 * with the IP. The favourite flag is stored through PreferencesUtility under "prefered." plus the
 * device ID. getView reloads that flag into the device on every bind, and tapping the star writes
 * the inverted value and updates the device before the list redraws.
 */
package com.veltevex.tvmote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.util.PreferencesUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<ConnectableDevice> deviceItems = new ArrayList<>();
      
    public DeviceAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * The given list is kept by reference, so mutations made here also change the caller's list.
     */
    public DeviceAdapter(List<ConnectableDevice> entry, Context context) {
        this.deviceItems = entry;
        this.context = context;
    }
    
    @Override
    public int getCount() {
        return deviceItems.size();
    }
    
    @Override
    public Object getItem(int position) {
        return deviceItems.get(position);
    }
    
    public void addDeviceitem(ConnectableDevice item) {
        deviceItems.add(item);
        notifyDataSetChanged();
    }
    /**
     * Matches by IP address. An existing entry is overwritten in place and keeps its row position;
     * otherwise the device is appended. For example, with devices at A and B, a replacement with
     * IP B sets index 1, while an unseen IP C becomes index 2.
     */
    public void replaceDeviceitem(ConnectableDevice item) {
        int position=getItemIndexByIp(item.getIpAddress());
        if(position>-1)
            deviceItems.set(position, item);
        else
            deviceItems.add(item);
        notifyDataSetChanged();
    }

    /**
     * An unknown IP leaves the list unchanged but still triggers a redraw.
     */
    public void removeItemByIp(String item) {

        int position=getItemIndexByIp(item);
        if(position>-1)
            deviceItems.remove(position);
        notifyDataSetChanged();
    }
    /**
     * Returns the first device with this IP, or null when none matches. A null argument never
     * matches, because equals is called on the stored address.
     */
    public ConnectableDevice getItemByIp(String item) {
        for(ConnectableDevice i:deviceItems)
            if(i.getIpAddress().equals(item))
                return i;
        return null;
    }
    /**
     * Linear scan that returns -1 on no match. replaceDeviceitem and removeItemByIp test for that
     * with greater than -1.
     */
    public int getItemIndexByIp(String item){
        for(int i=0;i<deviceItems.size();i++)
            if(deviceItems.get(i).getIpAddress().equals(item))
                return i;
        return -1;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

  
    @Override
     public View getView(int position, View convertView, ViewGroup parent) {
        final ConnectableDevice device = (ConnectableDevice) getItem(position);
        // Reading the flag on every bind keeps the star in step with the stored value, even for a
        // device object that was swapped in by replaceDeviceitem.
        device.setPrefered(PreferencesUtility.getBooleanProperty(context,"prefered."+device.getId()));
        if(convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.devicelistview, parent, false);
        // A device icon URL is loaded asynchronously with the launcher icon as placeholder.
        // Otherwise the connected service names are compared as one whole string, and only "DIAL"
        // gets a distinct image. A load still running for the row's previous device is cancelled.
        Picasso.with(context).cancelRequest((ImageView) convertView.findViewById(R.id.typepicture));
        if(device.getIcon()!=null)
            Picasso.with(context).load(device.getIcon().getUrl()).placeholder(R.mipmap.ic_launcher).into((ImageView) convertView.findViewById(R.id.typepicture));
        else  if("webOS TV".equals(device.getConnectedServiceNames())) {
            ((ImageView) convertView.findViewById(R.id.typepicture)).setImageResource(R.drawable.playtv_24dp);
        }
        else  if("DIAL".equals(device.getConnectedServiceNames())) {
            ((ImageView) convertView.findViewById(R.id.typepicture)).setImageResource(R.drawable.chromecast_24dp);
        }
        else  if("DLNA".equals(device.getConnectedServiceNames())) {
            ((ImageView) convertView.findViewById(R.id.typepicture)).setImageResource(R.drawable.playtv_24dp);
        }
        else {
            ((ImageView) convertView.findViewById(R.id.typepicture)).setImageResource(R.drawable.playtv_24dp);
        }
        // The star shows whatever was just loaded from preferences.
        if(device.isPrefered())
            ((ImageView) convertView.findViewById(R.id.favourite)).setImageResource(R.drawable.star_selected_24dp);
        else
            ((ImageView) convertView.findViewById(R.id.favourite)).setImageResource(R.drawable.star_not_selected_24dp);

        ((ImageView) convertView.findViewById(R.id.favourite)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value and the in-memory flag are both flipped from the same prior
                // state, and the redraw then shows the new star.
                PreferencesUtility.setBooleanProperty(context,"prefered."+device.getId(), !device.isPrefered());
                device.setPrefered(!device.isPrefered());
                notifyDataSetChanged();

            }
        });
        // Any exception while filling the name and type texts is swallowed, which leaves those
        // views showing their previous content.
        try {
        ((TextView) convertView.findViewById(R.id.name)).setText(device.getFriendlyName());

            ((TextView) convertView.findViewById(R.id.type)).setText(device.getConnectedServiceNames()+" ("+device.getIpAddress()+")");
        }catch (Exception e){
        }
        
        return convertView;
      }
}
