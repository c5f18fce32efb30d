package com.calmemex.toymail.settings.setuptoyerror;

/**
 * What the user answered about the toy's light after a failed BlinkUp; the first constant is the
 * state before any answer.
 */
public enum SetupErrorState {
    NOT_ANSWERED,
    GREEN_LIGHT,
    NO_GREEN_LIGHT
}
