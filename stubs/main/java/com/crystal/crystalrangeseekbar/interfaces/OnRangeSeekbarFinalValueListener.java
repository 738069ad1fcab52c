package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Part of the replacement for com.crystal:crystalrangeseekbar (see CrystalRangeSeekbar): told the
 * selected start and end when a thumb is let go.
 */
public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
