package com.welmerex.im.fhim;

/**
 * Media details of a Fhim message being sent.
 */
public class FhimMedioInfo {
}
