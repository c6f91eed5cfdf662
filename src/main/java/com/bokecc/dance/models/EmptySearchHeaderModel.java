/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.bokecc.dance.models;

public class EmptySearchHeaderModel {
}
