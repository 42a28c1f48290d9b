package com.welmerex.pushsdk.event;

/**
 * Removes a sub-application's push registration (/services/subunregister); same XML as the
 * registration.
 */
public class RepSubAppUnRegisterEvt extends RepSubAppRegisterEvt {
}
