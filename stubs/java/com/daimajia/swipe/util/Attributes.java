package com.daimajia.swipe.util;

/**
 * Stand-in for the swipe library's settings: in Single mode opening a row closes the others, in
 * Multiple mode rows stay open together.
 */
public class Attributes {
    public enum Mode {
        Single, Multiple
    }
}
