/*
 * Adapts a list of Button entries to the remote's GridView, inflating one FancyButton layout per
 * cell. Empty entries are made invisible but keep their grid slot. Other entries show either a
 * label or an icon and forward taps to the RemoteButtonClickedInterface given at construction. The
 * list passed in is stored as is, so addButton and later changes to that list change what is
 * shown.
 */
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

public class ButtonAdapter extends BaseAdapter {
	
    private Context context;
    private RemoteButtonClickedInterface listenner;
    private List<Button> buttons = new ArrayList<>();
      
    /**
     * This constructor sets no click listener and starts from an empty list that addButton fills.
     */
    public ButtonAdapter(Context context) {
        this.context = context;
    }
    
    public ButtonAdapter(List<Button> entry, Context context,RemoteButtonClickedInterface listenner) {
        this.buttons = entry;
        this.context = context;
        this.listenner=listenner;
      }
    
    @Override
    public int getCount() {
        return buttons.size();
    }
    
    @Override
    public Object getItem(int position) {
        return buttons.get(position);
    }
    
    public void addButton(Button item) {
        buttons.add(item);
        notifyDataSetChanged();
    }
    
    @Override
    public long getItemId(int position) {
        // Position doubles as the ID, so IDs shift when entries are inserted earlier in the list.
        return position;
    }

  
    @Override
     public View getView(int position, View convertView, ViewGroup parent) {
        final Button button = (Button) getItem(position);
        // Logs every bind, including rebinds during scrolling.
        Log.i(ButtonAdapter.class.getName(),"Showbotton "+button.getAction());
        if(convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.buttonview, parent, false);
        if(button.isEmpty()){
            convertView.setVisibility(View.INVISIBLE);
        }else {
            // a recycled view may have been hidden for an empty slot
            convertView.setVisibility(View.VISIBLE);
            // An icon of -1 means text only. Any other value shows the icon instead of the label.
            // A recycled view may still show another entry's text or icon, so the other is cleared.
            if(button.getIcon()==-1) {
                ((FancyButton) convertView.findViewById(R.id.button)).setText(button.getText());
                ((FancyButton) convertView.findViewById(R.id.button)).setIconResource(0);
            } else {
                ((FancyButton) convertView.findViewById(R.id.button)).setText("");
                ((FancyButton) convertView.findViewById(R.id.button)).setIconResource(button.getIcon());
            }
            ((FancyButton) convertView.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenner.clicked(button);
                }
            });
        }
        
        return convertView;
      }
}
