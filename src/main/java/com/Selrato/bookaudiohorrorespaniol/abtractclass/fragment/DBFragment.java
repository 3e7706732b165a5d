/*
 * Base fragment that separates inflating a view from filling it: onCreateView stores the
 * subclass's createContentView result in view, and onActivityCreated, which runs after it, calls
 * loadContent. The initialized flag limits readArguments to the first activity creation per
 * instance.
 */
package com.Selrato.bookaudiohorrorespaniol.abtractclass.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DBFragment extends Fragment implements Loadable{
    private boolean initialized;
    private boolean viewCreated;
    /**
     * Assigned in onCreateView, so subclasses can read widgets from it in loadContent.
     */
    public View view;
    private boolean visibleToUser;

    public abstract void loadContent();

    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


    public void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.getString("name_fragment");
            bundle.getInt("id_fragment");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first activity creation also reads arguments; each one comes with a new view, so it
        // loads.
        if (!initialized) {
            initialized = true;
            readArguments();
        }
        loadContent();
        // Set only after the first load, so onStart cannot load before a view exists.
        viewCreated = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = createContentView(inflater, container, savedInstanceState);
        return this.view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (visibleToUser && viewCreated) {
            loadContent();
        }
    }



}
