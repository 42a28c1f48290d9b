package com.welmerex.mobileark.LocalAbility;

/**
 * Empty type. The shown callers pass null wherever one is expected.
 */
public class ResultHolder {
}
