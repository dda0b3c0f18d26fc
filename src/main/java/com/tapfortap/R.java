package com.tapfortap;

public final class R
{
    
    public static final class attr
    { }

    public static final class raw
    {
        public static int tft_pitch_html = 2130837504;
    }

}
