/*
 * Records microphone audio from a single record button and hands the finished file's path to the
 * hosting activity. onCreateView attaches a RecordTouchListener to the button. The two static
 * helpers do the work: startRecording builds and starts a MediaRecorder that writes to a
 * timestamped file in a Recordings folder on external storage. stopRecording stops it, measures
 * how long it ran, and either deletes a short clip or reports the path through the listener set in
 * onAttach. The recorder, outputFile and elapsedTime fields carry state between the two calls, and
 * a null recorder means nothing is recording.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.bhuian_telecom.dynamic_call.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class AudioRecorderFragment extends Fragment {

    /**
     * Set in onCreateView, so both helpers need the view to exist; its icon switches between stop
     * while recording and start otherwise.
     */
    ImageView recordButton;
    MediaRecorder recorder = null;
    File outputFile = null;
    /**
     * Holds the start time in milliseconds while recording, becomes the duration in stopRecording,
     * and is reset to 0 after each stop.
     */
    long elapsedTime = 0;
    /**
     * The hosting activity, cast in onAttach and cleared in onDetach; it receives the path of each
     * recording that is kept.
     */
    OnMessageEventListener listener;

    /**
     * The MediaRecorder calls follow the order its state machine requires: audio source, output
     * format, output file, encoder, then prepare and start. Calling setAudioEncoder before
     * setOutputFormat would throw.
     */
    static void startRecording(AudioRecorderFragment fragment) {
        Log.d("Mkhan", "start recording");
        fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
        fragment.recorder = new MediaRecorder();
        fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        // The name is built from the current local date and time down to the second, so two starts
        // within the same second produce the same file name.
        String fileName = "RECORDING_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp3";
        File directory = new File(Environment.getExternalStorageDirectory() + "/Recordings");
        // mkdir creates only the Recordings folder itself, not any missing parent folder, and its
        // result is not checked.
        if (!directory.exists()) {
            directory.mkdir();
        }
        fragment.outputFile = new File(directory, fileName);
        fragment.recorder.setOutputFile(fragment.outputFile.getAbsolutePath());
        fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            fragment.recorder.prepare();
        } catch (IOException e) {
            Log.e("Mkhan", "prepare() failed");
            // Nothing can be recorded: the recorder is freed and the button shows start again.
            fragment.recorder.release();
            fragment.recorder = null;
            fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            return;
        }
        fragment.recorder.start();
        // The time is stamped only after start succeeds, and stopRecording subtracts it to get the
        // duration.
        fragment.elapsedTime = System.currentTimeMillis();
    }

    static void stopRecording(AudioRecorderFragment fragment) {
        Log.d("Mkhan", "stop recording");
        try {
            // Converts the start stamp into a duration. For example, a start at 10000 ms and a
            // stop at 10750 ms give 750, which is below 1000, so the file is deleted below.
            fragment.elapsedTime = System.currentTimeMillis() - fragment.elapsedTime;
            fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            // recorder is set to null only after stop succeeds, so if stop throws, the catch still
            // finds the recorder and can release it.
            fragment.recorder.stop();
            fragment.recorder.release();
            fragment.recorder = null;
            fragment.outputFile.getAbsolutePath();
            // Recordings shorter than one second are discarded
            if (fragment.elapsedTime < 1000L) {
                if (fragment.outputFile != null && fragment.outputFile.exists()) {
                    fragment.outputFile.delete();
                }
            } else if (fragment.listener != null) {
                // Only clips of at least 1000 ms reach the listener, which receives the file's
                // absolute path.
                fragment.listener.onAudioRecorded(fragment.outputFile.getAbsolutePath());
            }
            fragment.elapsedTime = 0L;
        } catch (Exception e) {
            // stop() throws when nothing was recorded: the recorder is freed, the empty file goes.
            if (fragment.recorder != null) {
                fragment.recorder.release();
                fragment.recorder = null;
                fragment.outputFile.delete();
                Toast.makeText(fragment.getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT).show();
            }
            fragment.elapsedTime = 0L;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sound_recorder, container, false);
        recordButton = (ImageView) view.findViewById(R.id.recordSound);
        // The touch listener receives this fragment; recordButton is assigned just before, so it
        // is already set by the time any touch arrives.
        recordButton.setOnTouchListener(new RecordTouchListener(this));
        return view;
    }

    @Override
    public final void onAttach(Activity activity) {
        // The host activity must implement OnMessageEventListener; if it does not, a
        // ClassCastException is rethrown and the attach fails.
        super.onAttach(activity);
        try {
            listener = (OnMessageEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        // Leaving the screen cancels any active recording. The user sees a toast, and the recorder
        // is stopped and freed. The file is kept unless stop fails, and neither the listener nor
        // elapsedTime is touched here.
        super.onPause();
        Log.d("Mkhan", "Audio recorder dialog on Pause");
        if (recorder != null) {
            Toast.makeText(getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT)
                    .show();
            try {
                // stop throws a RuntimeException when too little was captured. In that case the
                // partial file is deleted, and the recorder is released either way.
                recorder.stop();
            } catch (RuntimeException stopException) {
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }
                stopException.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }
}
