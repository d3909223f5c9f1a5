/*
 * Stand-in for Firebase's Unity activity (no registry here serves it): a UnityPlayerActivity with
 * nothing more.
 */
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
