/*
 * Three device states, each with a display label and an SWT color. The colors are built from the
 * session's Display when the enum class is first initialized, and that creates the Display through
 * Session if none exists yet.
 */
package com.nordelia.ivm.standaloneprototyp;

import org.eclipse.swt.graphics.Color;

public enum DeviceStatus
{
    FREE                    ("Free", 100, 255, 100),
    RESERVED                ("Reserved", 255, 0, 0),
    UNKNOWN                 ("N/A", 220, 220, 220);


    private String  identifier = null;
    private Color   color = null;


    private DeviceStatus(final String identifierIn, final int r, final int g, final int b)
    {
        identifier = identifierIn;
        color = new Color(Session.getInstance().getDisplay() , r,g,b);
    }


    @Override
    public String toString()
    {
        return identifier;
    }


    /**
     * Treats the code as an ordinal in declaration order: 0 gives FREE, 1 RESERVED and 2 UNKNOWN,
     * and any code of 3 or more falls back to UNKNOWN.
     */
    public static DeviceStatus get(final short id)
    {
        DeviceStatus back = UNKNOWN;
        DeviceStatus[] values = DeviceStatus.values();

        if (id < values.length)
        {
            back = values[id];
        }
        return back;

    }// get()#?



    public Color getColor()
    {
        return color;
    }

    public void dispose()
    {
        color.dispose();        
    }


    /**
     * Afterwards getColor returns disposed colors, since nothing recreates them.
     */
    public static void disposeColors()
    {
        DeviceStatus[] values = DeviceStatus.values();

        for (int i = 0; i < values.length ; i++)
        {
            values[i].dispose();
        }

    }// disposeColors()#!


}//enum DeviceStatus
