package com.evledex.d.model;

/**
 * Posted after a reward or activity registration succeeded, so the game detail reloads.
 */
public class VisibilityFlag {
    public boolean visible = true;

    public VisibilityFlag() {
    }
}
