/*
 * Empty class with no fields or methods; an instance carries nothing but its type.
 */
package com.bokecc.dance.models.event;

public class EventShareSuccess {
}
