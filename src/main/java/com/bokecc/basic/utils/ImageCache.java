package com.bokecc.basic.utils;

/**
 * The crop screens' bitmap cache; they only drop their (never filled) reference to it.
 */
public class ImageCache {
}
