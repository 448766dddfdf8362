/*
 * Classifies a service URL string into a known kind of device or service, each carrying a match
 * identifier and the icon the UI shows for it, with UNKNOWN as the fallback.
 */
package com.nordelia.ivm.standaloneprototyp;

/**
 * DeviceTyp unterstützt die Identifikation der bekanntesten Systeme als auch
 * den Fall, dass ein System nicht identifiziert werden konnte.
 */
public enum DeviceTyp
{
    OPPS_RELOADED       ("OPPS Reloaded",   SharedImages.ICON_OPPS),
    OPS                 ("OPS",             SharedImages.ICON_OPS),
    OPPS                ("OPPS",            SharedImages.ICON_OPPS),
    RADIOHEAD           ("RADIOHEAD",       SharedImages.ICON_HEAD),
    CARINTERFACE        ("bmw-vci",         SharedImages.ICON_BMW),
    SSS                 ("progman.server",  SharedImages.ICON_SSS),
    ICOM                ("ivm.agent",       SharedImages.ICON_ICOM),
    LDAP                ("ldap",            SharedImages.ICON_LDAP),
    REMOTEDESKTOP       ("remotedesktop.kde:vnc", SharedImages.ICON_REMOTEDESKTOP),
    REMOTEJAVA          ("remotedesktop.java", SharedImages.ICON_REMOTEDESKTOP),
    SMTP                ("smtp",            SharedImages.ICON_SMTP),
    SSH                 ("ssh",             SharedImages.ICON_SSH),
    VNC                 ("vnc",             SharedImages.ICON_VNC),
    YOU                 ("you.suse",        SharedImages.ICON_YOU),
    UNKNOWN             ("",                SharedImages.ICON_DEFAULT);


    private String identifier = null;
    private SharedImages icon = null;



    private DeviceTyp(final String identifierIn, final SharedImages iconIn)
    {
        identifier = identifierIn;
        icon = iconIn;
    }


    @Override
    public String toString()
    {
        return identifier;
    }


    public static DeviceTyp get(final String identifier)
    {
        DeviceTyp back = UNKNOWN;

        if (null != identifier)
        {
            DeviceTyp[] values = DeviceTyp.values();

            for (DeviceTyp deviceType : values)
            {
                String device = deviceType.toString();

                // Only the first test ignores case; the startsWith and indexOf tests compare exact
                // case, so either string starting with or containing the other is enough to match.
                if ( device.equalsIgnoreCase(identifier) || device.startsWith(identifier) || identifier.startsWith(device) ||
                    -1 < identifier.indexOf(device) || -1 < device.indexOf(identifier))
                {
                    back = deviceType;
                    break;
                }

            }// for()#!

        }// if (null != identifier)#!

        return back;

    }// get()#?


    public SharedImages  getIcon()
    {
        return icon;
    }

}//enum DeviceTyp
