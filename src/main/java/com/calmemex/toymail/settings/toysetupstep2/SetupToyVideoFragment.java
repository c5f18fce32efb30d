/*
 * Plays the bundled pairing video in a loop with its own play/pause, close and next controls, and
 * reports close and next to the host through ListenerFragmentVideo. onCreateView wires the
 * controls and sets the video URI. Playback itself starts in onResume, which also installs the
 * loop. Pausing stores the playback position in position, and the next play seeks back to it
 * before starting. The host must implement the listener, which onAttach checks and onDetach
 * clears.
 */
package com.calmemex.toymail.settings.toysetupstep2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.calmemex.chat.R;
import com.calmemex.toymail.util.FontsHolder;

public class SetupToyVideoFragment extends Fragment {
    private ListenerFragmentVideo listener;
    private VideoView videoView;
    /**
     * Playback time in milliseconds at the last user pause, and 0 until the user first pauses. It
     * is not saved to a Bundle, so a new instance starts at 0.
     */
    private int position = 0;
    private Button nextButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.setup_toy_steps2_fragment_video, container, false);
        nextButton = (Button) rootView.findViewById(R.id.next_button);
        nextButton.setTypeface(FontsHolder.Fonts.getBlackTypeface());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host's onVideoNext moves past the step the video was opened from.
                listener.onVideoNext();
            }
        });

        videoView = (VideoView) rootView.findViewById(R.id.setup_toy_battery_image);
        // Built from the package name returned through getActivity(), this URI points at the raw resource
        // named "pairing" in this app.
        Uri video = Uri.parse("android.resource://" + getActivity().getPackageName() + "/raw/pairing");
        videoView.setVideoURI(video);

        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.close_video_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback stops before the host replaces this fragment in onVideoBack.
                videoView.stopPlayback();
                listener.onVideoBack();
            }
        });

        final ImageButton playButton = (ImageButton) rootView.findViewById(R.id.play_video_button);
        // The icon starts as pause because onResume() starts playback as soon as it runs.
        playButton.setImageResource(R.drawable.ic_pause_raspberry_24dp);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlaying decides the toggle. If the video is playing, the position is saved,
                // the play icon is shown and the video pauses. Otherwise it seeks to the saved
                // position and starts. For example, after a pause at 12000 ms, the next tap seeks
                // to 12000 and resumes.
                if (videoView.isPlaying()) {
                    playButton.setImageResource(R.drawable.ic_play_arrow_raspberry_24dp);
                    position = videoView.getCurrentPosition();
                    videoView.pause();
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_raspberry_24dp);
                    videoView.seekTo(position);
                    videoView.start();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The completion listener is set again each time onResume() runs. Restarting the same
        // MediaPlayer makes the video loop until close or next.
        ((ImageButton) getView().findViewById(R.id.play_video_button))
                .setImageResource(R.drawable.ic_pause_raspberry_24dp);
        // start() runs on every resume, so the video plays again when this screen returns to the
        // foreground, even if the user had paused it before leaving.
        videoView.start();
        // Loop the video
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ListenerFragmentVideo fails here with ClassCastException,
        // when the fragment attaches rather than on a button tap.
        if (context instanceof ListenerFragmentVideo) {
            listener = (ListenerFragmentVideo) context;
        } else {
            throw new ClassCastException(context.toString()
                    + " must implement SetupToySteps2FragmentVideo.ListenerFragmentVideo");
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
     * Back returns to the step the video was opened on, and next moves past that step.
     */
    public interface ListenerFragmentVideo {
        void onVideoBack();

        void onVideoNext();
    }
}
