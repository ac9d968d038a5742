package com.fenvatec.release.beta;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.PlaybackStatus;

public class RecordTest extends AppTestBase {
    @Test
    public void recordFirstTrack() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        startApp();
        recordTrack(0);
        System.out.println("LEN " + output(0).data().length + " loop " + output(0).loopStart() + ".." + output(0).loopEnd());
        recordTrack(1);
        System.out.println("LEN1 " + output(1).data().length + " loop " + output(1).loopStart() + ".." + output(1).loopEnd());
    }
}
