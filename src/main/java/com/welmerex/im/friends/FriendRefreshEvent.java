package com.welmerex.im.friends;

/**
 * EventBus event: the friend list changed.
 */
public class FriendRefreshEvent {

}
