/*
 * Names each image resource the UI uses by its classpath path and caches one SWT Image per
 * constant. loadImages must run, with the session Display available, before getImage returns
 * anything but null. disposeImages frees each loaded image and resets it to null, so loadImages
 * can run again.
 */
package com.nordelia.ivm.standaloneprototyp;

import java.io.InputStream;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public enum SharedImages
{
    WALLPAPER                   ("/wall.jpg"),
    BMWLOGO                     ("/bmwLogo.jpg"),
    NUBIXLOGO                   ("/nordeliaLogo.gif"),
    APPLICATIONNAME             ("/appName.gif"),
    ICON_DIRECTORYAGENT         ("/icon_directoryagent.gif"),
    ICON_SERVICEAGENT           ("/icon_serviceagent.gif"),
    ICON_DEFAULT                ("/icon_default.gif"),
    ICON_LDAP                   ("/icon_ldap.gif"),
    ICON_REMOTEDESKTOP          ("/icon_remotedesktop.gif"),
    ICON_SMTP                   ("/icon_smtp.gif"),
    ICON_SSH                    ("/icon_ssh.gif"),
    ICON_VNC                    ("/icon_vnc.gif"),
    ICON_YOU                    ("/icon_you.gif"),
    ICON_SSS                    ("/icon_sss_smallest.gif"),
    ICON_BMW                    ("/icon_bmw.gif"),
    ICON_OPPS                   ("/icon_opps.gif"),
    ICON_OPS                    ("/icon_cops.gif"),
    ICON_HEAD                   ("/icon_dkopf.gif"),
    ICON_APP                    ("/icon_app.gif"),
    ICON_TEST                   ("/icon_sss_smaller.gif"),
    ICON_ICOM                   ("/icon_icom.gif");


    private String path = null;
    private Image image = null;

    
    SharedImages(final String pathIn)
    {
        path = pathIn;
    }

    /**
     * Null until loadImages has loaded this constant's resource, and again after disposeImages.
     */
    public Image getImage()
    {
        return image;
    }

    public String getPath()
    {
        return path;
    }


    public static void disposeImages()
    {
        SharedImages[] images = SharedImages.values();

        for (int i = 0; i < images.length; ++i)
        {
            Image current = images[i].getImage();

            if (null != current)
            {
                current.dispose();
                // Clearing the reference keeps getImage from handing out a disposed image.
                images[i].image = null;
            }// if (null != current)#!
        }
    }// disposeImages()#!


    public static void loadImages()
    {
        SharedImages[] images = SharedImages.values();
        Display display = Session.getInstance().getDisplay();

        for (int i = 0; i < images.length; ++i)
        {
            // Paths starting with "/" resolve from the classpath root; a missing resource yields a
            // null stream and leaves the image null.
            InputStream stream = SharedImages.class.getResourceAsStream(images[i].path);

            if (null != stream)
            {
                try
                {
                    images[i].image = new Image(display, stream);
                }
                catch (SWTException e)
                {
                    // An unreadable or unsupported image file leaves only this constant without an
                    // image instead of aborting the loop, so the rest still load.
                    images[i].image = null;
                }
            }// if (null != stream)#!

        }// for loop, iterate all

    }// loadImages()#!
}
