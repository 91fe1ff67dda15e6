/*
 * Home tab fragment that only inflates its layout, passing false so the fragment system attaches
 * the view to the container.
 */
package eamp.cc.com.eamp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import core.eamp.cc.base.ui.fragment.BasicFragment;
import eamp.cc.com.eamp.R;

/**
 * 首页
 */
public class HomeFragment extends BasicFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
}
