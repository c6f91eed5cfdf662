/*
 * Adds no members, giving VideoUserProfile a separate name that SearchVideoModel extends.
 */
package com.ixdatia.datasdk.model;

public class VideoAttentionModel extends VideoUserProfile {

}
