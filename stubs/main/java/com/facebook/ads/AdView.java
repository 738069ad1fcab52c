package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's banner view: AudioActivity only declares a field of
 * this type.
 */
public class AdView {
}
