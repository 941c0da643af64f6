/*
 * Root launch activity; it inherits all behaviour from TiRootActivity and adds nothing.
 */
package com.PrinoLin;

import org.appcelerator.titanium.TiRootActivity;

public final class FilldorActivity extends TiRootActivity
{
}
