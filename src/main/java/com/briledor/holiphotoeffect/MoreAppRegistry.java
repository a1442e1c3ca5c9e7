package com.briledor.holiphotoeffect;

import com.briledor.holiphotoeffect.data.MoreAppItem;

import java.util.ArrayList;

/**
 * Related apps loaded by the splash screen and shown on the main and exit screens.
 */
public class MoreAppRegistry {

    public static ArrayList<MoreAppItem> apps = new ArrayList<>();
}
