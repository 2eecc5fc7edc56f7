/*
 * Stand-in for the gamefan channel SDK (com.yaoyue.release): called when the player confirms the
 * exit prompt.
 */
package com.yaoyue.release.inter;

public interface OnKeyPress {
    void exitGame();
}
