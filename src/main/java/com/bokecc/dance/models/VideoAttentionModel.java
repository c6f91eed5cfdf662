/*
 * Empty subclass of VideoUserProfile, reusing its fields unchanged.
 */
package com.bokecc.dance.models;

public class VideoAttentionModel extends VideoUserProfile {
}
