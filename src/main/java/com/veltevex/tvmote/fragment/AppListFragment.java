/*
 * Shows a device's apps in a RecyclerView and reports taps and readiness to the host activity.
 * onAttach requires the activity to implement OnAppListFragmentInteractionListener, and
 * onCreateView builds the list and the status views inherited from FragmentWithDevice. It then
 * calls onAppsFragmentLoaded so the host can supply data through showAppList. An empty list, or a
 * call made before the adapter exists, falls back to showEmptyList, which shows a status message
 * with the add-device button hidden.
 */
package com.veltevex.tvmote.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.connectsdk.core.AppInfo;
import com.connectsdk.util.Log;
import com.veltevex.tvmote.R;
import com.veltevex.tvmote.util.LogToMem;

import java.util.ArrayList;
import java.util.List;

public class AppListFragment extends FragmentWithDevice {

    private MyAppListRecyclerViewAdapter adapter = null;
    private OnAppListFragmentInteractionListener mListener;
    private List<AppInfo> applist = new ArrayList<>();

    public AppListFragment() {
    }

    public static AppListFragment newInstance() {
        AppListFragment fragment = new AppListFragment();
        Log.i(AppListFragment.class.getName(),"------------recevedi device");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogToMem.addMessage("Creating AppList fragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_applist_list, container, false);

        // Set the adapter
        Context context = view.getContext();
         RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the listener captured in onAttach, which runs before onCreateView, so
        // taps on rows reach the host activity.
        adapter = new MyAppListRecyclerViewAdapter(mListener);
        recyclerView.setAdapter(adapter);




        status=(TextView) view.findViewById(R.id.status);
        adddevicebutton =(Button)
                view.findViewById(R.id.adddevice);

        adddevicelayout =(LinearLayout) view.findViewById(R.id.adddevicelayout);
        adddevice =(Button)  view.findViewById(R.id.adddevice);
        // Called last, once adapter and status views are assigned, so a showAppList call it leads
        // to fills the list instead of falling back to the empty message.
        mListener.onAppsFragmentLoaded();


        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means mListener is set before onCreateView uses it.
        if (context instanceof OnAppListFragmentInteractionListener) {
            mListener = (OnAppListFragmentInteractionListener) context;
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

    /**
     * The status message is hidden first, so it returns only if the list turns out empty or no
     * adapter exists yet. The adapter is then cleared and refilled in the order of the given list.
     */
    public void showAppList(List<AppInfo> apps) {

        applist = apps;
        hideStatus();

        if (adapter != null) {
            Log.i(AppListFragment.class.getName(),"sucess get apps "+ apps.size());

            adapter.resetAppList();
            for (AppInfo app: apps) {
                Log.i(AppListFragment.class.getName(),"app name: "+ app.getName());
                adapter.addApp(app);
            }
            if (apps == null || apps.size() == 0) {
                showEmptyList();
            }
        }else{

            showEmptyList();
        }


    }

    public void showEmptyList ()    {

        if (adapter != null) {
            adapter.resetAppList();
        }
        showStatus("There are no apps available for this device",false);

    }
    /**
     * Implemented by the host activity: onAppSelected receives a tapped app, and
     * onAppsFragmentLoaded signals that the view is ready for showAppList.
     */
    public interface OnAppListFragmentInteractionListener {
        void onAppSelected(AppInfo item);
        void onAppsFragmentLoaded();
    }
}
