package com.veltevex.tvmote.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.core.AppInfo;
import com.squareup.picasso.Picasso;
import com.veltevex.tvmote.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the device's apps, each with its name and icon. A tap on a row is passed to the
 * listener as onAppSelected.
 */
public class MyAppListRecyclerViewAdapter extends RecyclerView.Adapter<MyAppListRecyclerViewAdapter.ViewHolder> {

    private final List<AppInfo> mValues = new ArrayList<>();
    private final AppListFragment.OnAppListFragmentInteractionListener mListener;

    public MyAppListRecyclerViewAdapter(AppListFragment.OnAppListFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void addApp(AppInfo item) {
        mValues.add(item);
        notifyDataSetChanged();
    }

    public void resetAppList() {
        mValues.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_applist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mContentView.setText(holder.mItem.getName());

        if (holder.mItem.getIcon() != null && !holder.mItem.getIcon().isEmpty()) {
            Picasso.with(holder.mView.getContext()).load(holder.mItem.getIcon())
                    .placeholder(R.mipmap.ic_launcher).into(holder.mImageView);
        } else {
            // a recycled row may still show, or still be loading, another app's icon
            Picasso.with(holder.mView.getContext()).cancelRequest(holder.mImageView);
            holder.mImageView.setImageResource(R.mipmap.ic_launcher);
        }

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onAppSelected(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public final ImageView mImageView;
        public AppInfo mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.content);
            mImageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
