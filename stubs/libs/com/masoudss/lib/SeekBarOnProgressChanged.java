// Stand-in for the WaveformSeekBar library (not served by any registry here): told when the
// seek bar's progress (0-100) changes, and whether the user's touch changed it.
package com.masoudss.lib;

public interface SeekBarOnProgressChanged {
    void onProgressChanged(WaveformSeekBar waveformSeekBar, float progress, boolean fromUser);
}
