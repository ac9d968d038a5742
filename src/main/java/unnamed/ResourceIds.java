/*
 * Groups fixed int identifiers for raw wave resources so other code can refer to each wave by a
 * named constant.
 */
package unnamed;

/**
 * ID's of waves stored in /res/raw folder
 */
public final class ResourceIds {
    /**
     * Holds the fourteen identifiers; as compile-time constants their values are copied into the
     * code that uses them.
     */
    public static final class AudioIds {
        /**
         * The first constant is declared through this shared modifier line; the values run
         * consecutively and none repeat.
         */
        public static final int
        /* raw */ city_rush_94_bpm_eisenhauerbeats=0x7f060000;
        /* raw */ public static final int down_down_down_122_bpm_eisenhauerbeats=0x7f060001;
        /* raw */ public static final int down_down_down_bass_122_bpm_eisenhauerbeats=0x7f060002;
        /* raw */ public static final int fire_ton_drums_77_bpm_eisenhauerbeats=0x7f060003;
        /* raw */ public static final int fire_ton_drums_86_bpm_eisenhauerbeats=0x7f060004;
        /* raw */ public static final int hoola_bass_160=0x7f060005;
        /* raw */ public static final int hoola_beat_160=0x7f060006;
        /* raw */ public static final int hoola_git_160=0x7f060007;
        /* raw */ public static final int hoola_rhodes_160=0x7f060008;
        /* raw */ public static final int ilky_bursted_flute_hook_98=0x7f060009;
        /* raw */ public static final int ilky_drumloop_98=0x7f06000a;
        /* raw */ public static final int nyc_loop_84_bpm_eisenhauerbeats=0x7f06000b;
        /* raw */ public static final int simple_kick=0x7f06000c;
        /* raw */ public static final int simple_kick_2=0x7f06000d;
    }
}
