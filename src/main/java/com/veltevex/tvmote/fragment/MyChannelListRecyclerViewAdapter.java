/*
 * Backs the channel RecyclerView with two lists: originalValues holds every channel added, and
 * filteredValues holds the rows shown. addChannel and resetChannelList change both lists. The
 * Filter from getFilter reads originalValues and publishes through setChannels, which replaces
 * only filteredValues. Each row shows an id, name, icon and favourite star. Tapping the row calls
 * the fragment's listener, and tapping the star flips the channel's favourite flag both in
 * preferences and in the ChannelInfo.
 */
package com.veltevex.tvmote.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.core.ChannelInfo;
import com.entertailion.java.anymote.util.Log;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.util.PreferencesUtility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyChannelListRecyclerViewAdapter extends RecyclerView.Adapter<MyChannelListRecyclerViewAdapter.ViewHolder>  implements Filterable {

    /**
     * Unfiltered source for the filter. It holds the same ChannelInfo objects as filteredValues,
     * so a favourite toggled while filtered is still set when the filter is cleared.
     */
    private final List<ChannelInfo> originalValues = new ArrayList<>();


    private final ChannelListFragment.OnChannelListFragmentInteractionListener mListener;
    private final List<ChannelInfo> filteredValues = new ArrayList<>();

    public MyChannelListRecyclerViewAdapter(ChannelListFragment.OnChannelListFragmentInteractionListener listener) {

        mListener = listener;
    }

    /**
     * Copies the given list into filteredValues rather than keeping it, because an empty search
     * publishes originalValues itself; clearing filteredValues then leaves originalValues intact.
     */
    public void setChannels(List<ChannelInfo> channels) {
        filteredValues.clear();
        filteredValues.addAll(channels);
        notifyDataSetChanged();
    }

    /**
     * Rows appear in call order, so the favourites-first order built by
     * ChannelListFragment.showChannelList is kept.
     */
    public void addChannel(ChannelInfo item) {
        filteredValues.add(item);
        originalValues.add(item);
        notifyDataSetChanged();
    }


    public void resetChannelList() {
        filteredValues.clear();
        originalValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_channellist, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = filteredValues.get(position);
        holder.mIdView.setText(holder.mItem.getId());
        holder.mContentView.setText(holder.mItem.getName());

        Log.i(MyChannelListRecyclerViewAdapter.class.getName(),holder.mItem.getName()+" "+holder.mItem.isFavourite()+" "+position );


        if(holder.mItem.getChannelIconUrl() != null) {


            Picasso.with(holder.mView.getContext()).load(holder.mItem.getChannelIconUrl())
                    .placeholder(R.mipmap.ic_launcher).into(holder.mImageView);
        } else {
            // A recycled row may still show, or still be loading, another channel's icon.
            Picasso.with(holder.mView.getContext()).cancelRequest(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
        }

        // The handler reads holder.mItem at tap time, so after the holder is rebound to another
        // channel it reports that channel.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onChannelInteraction(holder.mItem);
                }
            }
        });

        if(holder.mItem.isFavourite()){
            holder.favourite.setImageResource(R.drawable.star_selected_24dp);
        }
        else{
            holder.favourite.setImageResource(R.drawable.star_not_selected_24dp);
        }

        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Log.i(MyChannelListRecyclerViewAdapter.class.getName(),"saving channel:"+holder.mItem.getId()+" "+holder.mItem.getNumber()+" "+holder.mItem.getName());


                // Writes the negated flag under the id-number-name key that ChannelListFragment
                // reads, then flips the object to match, and notifyDataSetChanged rebinds the
                // star. The row does not move to the top until showChannelList runs again.
                PreferencesUtility.setBooleanProperty(holder.mView.getContext(), holder.mItem.getId()+"-"+holder.mItem.getNumber()+"-"+holder.mItem.getName(), !(holder.mItem.isFavourite()));
                holder.mItem.setFavourite(!(holder.mItem.isFavourite()));
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return filteredValues.size();
    }




    @Override
    public Filter getFilter() {
        return new Filter() {



            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                Log.i(MyChannelListRecyclerViewAdapter.class.getName(),constraint+" --publishing:"+((List<ChannelInfo>)results.values).size() );
                setChannels((List<ChannelInfo>) results.values); // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                List<ChannelInfo> FilteredArrList;

                // An empty query publishes originalValues itself, and setChannels copies it, so
                // the two lists stay separate.
                if (constraint.length() == 0) {
                    // No filter implemented we return all the list
                    FilteredArrList = originalValues;
                }
                else {
                    // Matching is a case-insensitive substring test on the name, so "news" matches
                    // "World News".
                    FilteredArrList = getFilteredResults(constraint.toString().toLowerCase());

                }

                FilterResults results = new FilterResults();
                results.values = FilteredArrList;

                return results;
            }



        };
    }

    /**
     * Scans the channels in their original order, so the results keep favourites first.
     */
    protected List<ChannelInfo> getFilteredResults(String constraint) {
        List<ChannelInfo> results = new ArrayList<>();

        Log.i(MyChannelListRecyclerViewAdapter.class.getName(),"cons:"+constraint);
        for (ChannelInfo item : originalValues) {
            Log.i(MyChannelListRecyclerViewAdapter.class.getName(),"item:"+item.getName());
            if (item.getName().toLowerCase().contains(constraint.toLowerCase())) {
                Log.i(MyChannelListRecyclerViewAdapter.class.getName(),"ADDING:"+item.getName());
                results.add(item);
            }
        }
        return results;
    }


    /**
     * Holds the row views, found once when the row is created. mItem is reassigned on each bind
     * and read by the click handlers.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public final ImageView mImageView;
        public ChannelInfo mItem;
        public final ImageView favourite;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
            mImageView = (ImageView) view.findViewById(R.id.image);
            favourite = (ImageView) view.findViewById(R.id.favourite);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }


}
