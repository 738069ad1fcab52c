package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Part of the replacement for com.crystal:crystalrangeseekbar (see CrystalRangeSeekbar): told the
 * selected start and end while a thumb moves.
 */
public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
