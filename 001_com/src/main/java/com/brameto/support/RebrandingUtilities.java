package com.brameto.support;

/**
* Provides helper functions to handle the rebranding.
*/
public class RebrandingUtilities
{
  /**
   * The package branding of the current module.
   */
  private static final String s_packageBranding;

  static
  {
      final String thisClassName = RebrandingUtilities.class.getCanonicalName();

      // The branding is what lies between the leading "com." and the
      // trailing ".support.RebrandingUtilities" of this class's name.
      s_packageBranding = thisClassName.substring( "com.".length(),
          thisClassName.length() - ( ".support.RebrandingUtilities".length() ) );
  }

  /**
   * Returns the branding of the current package.
   *
   * @return The branding of the current package.
   */
  public static String getPackageBranding()
  {
      return s_packageBranding;
  }
}
