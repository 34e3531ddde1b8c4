/*
 * Builds the community tab's view from frag_shequ_home and passes taps on the title-bar left icon
 * to the host activity's openDrawer().
 */
package cn.welroto.mazi.Shequ;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welroto.mazi.Home.Act_Yanshi_Home;
import cn.welroto.mazi.R;

/**
 * 社区首页，Act_Yanshi_Home的《社区》栏目. As on the bookshelf, the title-bar left icon opens the
 * drawer.
 */
public class Frag_Shequ_Home extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_shequ_home, container, false);
        view.findViewById(R.id.tTitleBarIconLeft).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast requires the fragment to be attached to an Act_Yanshi_Home; under any other
            // activity this tap throws ClassCastException.
            case R.id.tTitleBarIconLeft:
                ((Act_Yanshi_Home) getActivity()).openDrawer();
                break;
        }
    }
}
