/*
 * Declares an empty class with no members.
 */
package cn.obtezo.mediaplayer;

public class MediaPlayerHelper {}
