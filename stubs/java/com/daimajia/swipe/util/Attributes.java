package com.daimajia.swipe.util;

/**
 * Stand-in for the swipe library's settings: in Multiple mode rows stay open together.
 */
public class Attributes {
    public enum Mode {
        Multiple
    }
}
