// Stand-in for RongCloud IMKit (io.rong.imkit): the conversation screen; with no RongCloud server it
// shows that the chat service cannot be reached.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ConversationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText("无法连接客服服务器");
        return textView;
    }

    public boolean onBackPressed() {
        return false;
    }
}
