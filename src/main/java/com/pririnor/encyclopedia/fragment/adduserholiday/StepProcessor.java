/*
 * Per-step check for the wizard; returning false keeps the user on that step.
 */
package com.pririnor.encyclopedia.fragment.adduserholiday;

interface StepProcessor {
    boolean processData();
}
