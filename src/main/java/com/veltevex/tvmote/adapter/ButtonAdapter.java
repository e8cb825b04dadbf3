package com.veltevex.tvmote.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.veltevex.tvmote.Button;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.RemoteButtonClickedInterface;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Grid adapter over Button entries. Each click is passed to the listener given at construction.
 */
public class ButtonAdapter extends BaseAdapter {
	
    private Context context;
    private RemoteButtonClickedInterface listenner;
    private List<Button> deviceItems = new ArrayList<>();
      
    /**
     * No listener is set here, so clickable buttons need the three-argument constructor.
     */
    public ButtonAdapter(Context context) {
        this.context = context;
    }
    
    public ButtonAdapter(List<Button> entry, Context context,RemoteButtonClickedInterface listenner) {
        // The list is kept by reference, so the caller and this adapter share all changes.
        this.deviceItems = entry;
        this.context = context;
        this.listenner=listenner;
      }
    
    @Override
    public int getCount() {
        return deviceItems.size();
    }
    
    @Override
    public Object getItem(int position) {
        return deviceItems.get(position);
    }
    
    public void addButton(Button item) {
        deviceItems.add(item);
        notifyDataSetChanged();
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }

  
    @Override
     public View getView(int position, View convertView, ViewGroup parent) {
        final Button user = (Button) getItem(position);
        Log.i(ButtonAdapter.class.getName(),"Showbotton "+user.getAction());
        if(convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.buttonview, parent, false);
        // Empty entries are INVISIBLE rather than GONE, so they keep their grid cell and later
        // buttons stay in place.
        if(user.isEmpty()){
            convertView.setVisibility(View.INVISIBLE);
        }else {
            // a recycled view may have been hidden for an empty slot
            convertView.setVisibility(View.VISIBLE);
            // An icon of -1 means text only. Any other value shows the icon instead of the label.
            // A recycled view may still show another entry's text or icon, so the other is cleared.
            if(user.getIcon()==-1) {
                ((FancyButton) convertView.findViewById(R.id.button)).setText(user.getText());
                ((FancyButton) convertView.findViewById(R.id.button)).setIconResource(0);
            } else {
                ((FancyButton) convertView.findViewById(R.id.button)).setText("");
                ((FancyButton) convertView.findViewById(R.id.button)).setIconResource(user.getIcon());
            }
            ((FancyButton) convertView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenner.clicked(user);
                }
            });
        }
        
        return convertView;
      }
}
