/*
 * Callback that ProgressBar runs on its Handler's thread when an animation reaches its target.
 */
package com.zalneno.app.deposit.controls;

public interface ProgressBarListener
{
    void isFinish();
}
