/*
 * Receives each bridge result: its callback id, success flag and message.
 */
package com.welmerex.mobileark.LocalAbility;

public interface AbilityListener {
    void onCallback(int excId, boolean success, String msg);
}
