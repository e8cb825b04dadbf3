/*
 * Lists a device's channels with favourites first, plus a search box that filters them by name.
 * onAttach takes the host activity as OnChannelListFragmentInteractionListener. onCreateView wires
 * the RecyclerView, status views and search box, then calls onChannelsListLoaded so the host can
 * pass channels to showChannelList. showChannelList reads each channel's favourite flag from
 * preferences, orders the list and refills MyChannelListRecyclerViewAdapter, and typing in the
 * search box runs the adapter's filter over that list. With no channels, or no adapter yet,
 * showEmptyListChannels hides the search box and shows a status message.
 */
package com.veltevex.tvmote.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connectsdk.core.ChannelInfo;
import com.connectsdk.util.Log;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.util.PreferencesUtility;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends FragmentWithDevice {




    private OnChannelListFragmentInteractionListener mListener;
    private MyChannelListRecyclerViewAdapter adapter = null;
    private EditText searchText=null;


    public ChannelListFragment() {
    }


    public static ChannelListFragment newInstance() {
        return new ChannelListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channellist_list, container, false);

        recyclerView= (RecyclerView) view.findViewById(R.id.list);
        // Set the adapter


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // searchText keeps its layout visibility until showChannelList shows it for a non-empty
        // list or showEmptyListChannels hides it.
        searchText =(EditText) view.findViewById(R.id.searchbox);
        adapter = new MyChannelListRecyclerViewAdapter(mListener);
        recyclerView.setAdapter(adapter);

        status=(TextView) view.findViewById(R.id.status);
        adddevicebutton =(Button)
                view.findViewById(R.id.adddevice);

        adddevicelayout =(LinearLayout) view.findViewById(R.id.adddevicelayout);
        adddevice =(Button)  view.findViewById(R.id.adddevice);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit. Android's Filter works on a worker thread and publishes
                // by replacing the adapter's visible rows, so emptying the box restores every
                // channel.
                adapter.getFilter().filter(s.toString());
            }
        });
        // Runs after adapter, status and searchText are assigned, so a showChannelList call it
        // leads to fills the list rather than taking the empty path.
        mListener.onChannelsListLoaded();
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChannelListFragmentInteractionListener) {
            mListener = (OnChannelListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnChannelListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public void showChannelList(List<ChannelInfo> channels) {

        Log.i(ChannelListFragment.class.getName(),"showChannelList");
        if (adapter != null) {
            hideStatus();
            Log.i(ChannelListFragment.class.getName(),"showChannelListonSuccess");


            Log.i(ChannelListFragment.class.getName(),"Channels "+ channels.size());
            List<ChannelInfo> orderedItems = new ArrayList<>();
            for (ChannelInfo channel: channels) {
                // The preference key is id, number and name joined by dashes, the same key the
                // adapter writes when the star is tapped. For id "5", number 12 and name "News" it
                // is "5-12-News".
                boolean favourite = PreferencesUtility.getBooleanProperty(getActivity(),channel.getId()+"-"+channel.getNumber()+"-"+channel.getName());
                channel.setFavourite(favourite);
                if(channel.isFavourite()){
                    // Favourites are inserted at the front and the rest appended, so favourites
                    // come first in reverse order of arrival: A (favourite), B, C (favourite)
                    // becomes C, A, B.
                    orderedItems.add(0,channel);
                }
                else{
                    orderedItems.add(channel);
                }

            }

            // resetChannelList clears both the full list and the filtered list, so later searches only
            // see the new channels.
            adapter.resetChannelList();
            for (ChannelInfo channel: orderedItems) {
                adapter.addChannel(channel);
            }
            if (orderedItems == null || orderedItems.size() == 0) {
                showEmptyListChannels();
            }else{
                // The search box is shown only when there is something to search.
                searchText.setVisibility(View.VISIBLE);
            }
        }else{
            showEmptyListChannels();
        }


    }

    /**
     * Clears both adapter lists and hides the search box, each guarded against null since this can
     * run before onCreateView assigns them. The status message then appears without the add-device
     * button.
     */
    public void showEmptyListChannels(){
        Log.i(ChannelListFragment.class.getName(),"showEmptyListChannels ");
        if (adapter != null) {
            adapter.resetChannelList();
        }
        if(searchText != null){
            searchText.setVisibility(View.GONE);
        }

        showStatus("There are no channels available for this device",false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public interface OnChannelListFragmentInteractionListener {
        void onChannelInteraction(ChannelInfo item);
        void onChannelsListLoaded();
    }
}
