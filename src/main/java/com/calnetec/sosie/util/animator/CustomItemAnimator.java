package com.calnetec.sosie.util.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The hanger lists' item animator: rows fade in and out as they are added and removed.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
