/*
 * Lists four pen colours, and ordinal() follows the declared order: Red 0, Black 1, Blue 2, Orange
 * 3.
 */
package com.obnelor.graffitiview.bean;

/**
 * 画笔颜色
 */
public enum ColorType {
    Red, Black, Blue, Orange
}
