/*
 * Every callback here is abstract, so any subclass compiled against this stub must give each one a
 * body.
 */
package Extensions;

import Objects.CExtension;

import RunLoop.CCreateObjectInfo;
import RunLoop.CRun;

import Services.CBinaryFile;
import Services.CFontInfo;
import Services.CRect;

import Sprites.CMask;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Stands in for the engine's runtime: the base of an extension object. The host sets ho and rh
 * and calls the methods below.
 */
public abstract class CRunExtension
{
	public CExtension ho;
	public CRun rh;

	public abstract int getNumberOfConditions();
	public abstract boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version);
	public abstract void destroyRunObject(boolean bFast);
	public abstract int handleRunObject();
	public abstract void displayRunObject(Graphics2D g);
	public abstract void pauseRunObject();
	public abstract void continueRunObject();
	public abstract boolean saveRunObject(DataOutputStream bs);
	public abstract boolean loadRunObject(DataInputStream file);
	public abstract void saveBackground(BufferedImage image);
	public abstract void restoreBackground(Graphics2D g);
	public abstract void killBackground();
	public abstract CFontInfo getRunObjectFont();
	public abstract void setRunObjectFont(CFontInfo fi, CRect rc);
	public abstract int getRunObjectTextColor();
	public abstract void setRunObjectTextColor(int rgb);
	public abstract CMask getRunObjectCollisionMask(int flags);
	public abstract BufferedImage getRunObjectSurface();
	public abstract void getZoneInfos();
}
