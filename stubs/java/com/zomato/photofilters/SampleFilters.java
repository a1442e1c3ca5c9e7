// Stand-in for the Zomato PhotoFilters library's SampleFilters: preset colour treatments.
package com.zomato.photofilters;

import com.zomato.photofilters.imageprocessors.Filter;

public class SampleFilters {
    /** StarLit: warm, contrasty. */
    public static Filter getStarLitFilter() {
        return new Filter().adjust(1.3f, 1.1f, 1.15f, 1.0f, 0.8f, 10);
    }

    /** BlueMess: muted blue tint. */
    public static Filter getBlueMessFilter() {
        return new Filter().adjust(1.0f, 0.8f, 0.8f, 0.95f, 1.3f, 0);
    }

    /** AweStruckVibe: high saturation. */
    public static Filter getAweStruckVibeFilter() {
        return new Filter().adjust(1.15f, 1.9f, 1.0f, 1.0f, 1.0f, 5);
    }

    /** LimeStutter: green/lime tint. */
    public static Filter getLimeStutterFilter() {
        return new Filter().adjust(1.05f, 1.0f, 0.95f, 1.25f, 0.7f, 0);
    }

    /** NightWhisper: dark, desaturated blue night. */
    public static Filter getNightWhisperFilter() {
        return new Filter().adjust(1.2f, 0.5f, 0.6f, 0.7f, 1.1f, -40);
    }
}
