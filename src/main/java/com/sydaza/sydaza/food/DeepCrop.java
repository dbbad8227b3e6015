package com.sydaza.sydaza.food;

/** Marker for deep crops. */
public interface DeepCrop {
}
