/*
 * Every message is recorded whatever its target, and none reaches a script, unlike Unity.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Unity engine, which is not rebuilt: UnitySendMessage prints each message that a
 * game object's script would receive and keeps it in a list that a test can read.
 */
public class UnityPlayer {

    /** Each message as "gameObject method text", in the order sent. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + " " + method + " " + text;
        System.out.println("Unity <- " + message);
        messages.add(message);
    }
}
