/*
 * Shows the third instruction screen from setup_toy_steps2_fragment3 and sends taps on next to the
 * host as ListenerFragment3.onStep3Next. onAttach casts the host to that interface or throws, and
 * onDetach releases the reference. The message text and the button take regular and black
 * typefaces from FontsHolder.Fonts.
 */
package com.calmemex.toymail.settings.toysetupstep2;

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

public class SetupToyStep3Fragment extends Fragment {
    private ListenerFragment3 listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager places the view into container.
        View rootView = inflater.inflate(R.layout.setup_toy_steps2_fragment3, container, false);
        Button button = (Button) rootView.findViewById(R.id.next_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host responds by showing step 4.
                listener.onStep3Next();
            }
        });

        ((TextView) rootView.findViewById(R.id.message)).setTypeface(FontsHolder.Fonts.getRegularTypeface());
        // The button gets the black weight and the message gets the regular weight.
        button.setTypeface(FontsHolder.Fonts.getBlackTypeface());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked and stored here, so a host without ListenerFragment3 fails on attach
        // rather than on the first tap.
        if (context instanceof ListenerFragment3) {
            listener = (ListenerFragment3) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToySteps2Fragment3.ListenerFragment3");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, listener stays null until onAttach(Context) sets it again.
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * The host activity implements this, and each tap on next calls it once.
     */
    public interface ListenerFragment3 {
        void onStep3Next();
    }
}
