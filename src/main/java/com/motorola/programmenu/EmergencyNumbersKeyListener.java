package com.motorola.programmenu;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/**
 * Key listener for the emergency number fields: takes what a dialled emergency number holds,
 * digits, '*', '#' and '+', and nothing else.
 */
public class EmergencyNumbersKeyListener extends NumberKeyListener {
    private static final char[] ACCEPTED = {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', '+'
    };

    private static EmergencyNumbersKeyListener sInstance;

    public static EmergencyNumbersKeyListener getInstance() {
        if (sInstance == null) {
            sInstance = new EmergencyNumbersKeyListener();
        }
        return sInstance;
    }

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }

    public int getInputType() {
        return InputType.TYPE_CLASS_PHONE;
    }
}
