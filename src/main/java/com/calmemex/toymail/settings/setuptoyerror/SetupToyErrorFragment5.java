/*
 * Presents one error screen of the toy setup flow with a single OK button. onCreateView inflates
 * the layout, applies the shared regular and black typefaces and forwards the OK tap to the host.
 * onAttach insists that the host Context implements the nested listener, and onDetach drops it
 * again, so the button works only while the fragment is attached.
 */
package com.calmemex.toymail.settings.setuptoyerror;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class SetupToyErrorFragment5 extends Fragment {

    /**
     * Contract the host activity implements; onOkClicked2 is the only event this screen reports.
     */
    public interface SetupToyErrorFragment5Listener {
        void onOkClicked2();
    }

    private SetupToyErrorFragment5Listener listener;

    public SetupToyErrorFragment5() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into
        // container itself.
        View view = inflater.inflate(R.layout.setup_toy_error_fragment5_second_error, container, false);

        Button buttonOK = (Button)view.findViewById(R.id.button_ok);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOkClicked2();
            }
        });


        TextView message = (TextView)view.findViewById(R.id.message);
        message.setTypeface(FontsHolder.Fonts.getRegularTypeface());

        buttonOK.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking here makes a host without the callback fail when the fragment is attached, not
        // later at the first tap.
        if (context instanceof SetupToyErrorFragment5Listener) {
            listener = (SetupToyErrorFragment5Listener) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToyErrorFragment5SecondError.SetupToyErrorListenerFragment5");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (listener != null) {
            listener = null;
        }
    }
}
